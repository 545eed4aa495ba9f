/*
 * Uploader holds a Transport, which holds a TransportContext.
 */
package J3

import l2.TransportContext

class Uploader(val transport: Transport)

class Transport(val transportContext: TransportContext)
