/*
 * An analytics event identified only by an integer code.
 */
package y0

class AnalyticsEvent(val code: Int)
