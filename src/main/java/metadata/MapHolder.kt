/*
 * Holds two values with optional session metadata and an internal flag, plus a holder for a
 * mutable map.
 */
package metadata

import userdata.ReferenceHolder

class MapHolder(val primary: Any, val secondary: Any, val metadata: ReferenceHolder? = null, val isInternal: Boolean = false)

class MapEntryHolder(val entries: MutableMap<String?, Any?>)
