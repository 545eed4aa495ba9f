/*
 * Declares an empty class DataEvent with no members.
 */
package events

class DataEvent
