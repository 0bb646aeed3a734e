// Stand-in for the Firebase Realtime Database snapshot: see FirebaseDatabase.kt.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement

class DataSnapshot(private val element: JsonElement?) {

    /** A missing child is an empty snapshot whose value is null. */
    fun child(path: String): DataSnapshot =
        path.split('/').fold(this) { snapshot, name ->
            DataSnapshot(snapshot.element?.takeIf { it.isJsonObject }?.asJsonObject?.get(name))
        }

    /** Keys that are whole numbers come first, in numeric order, then the others in text order. */
    val children: Iterable<DataSnapshot>
        get() {
            val obj = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyList()
            return obj.keySet()
                .sortedWith(compareBy<String>({ it.toLongOrNull() == null }, { it.toLongOrNull() }, { it }))
                .map { DataSnapshot(obj.get(it)) }
        }

    /** Objects read as maps, whole numbers as Long, other numbers as Double. */
    val value: Any?
        get() = toValue(element)

    /** Fills the class's fields by name. */
    fun <T> getValue(valueType: Class<T>): T? =
        if (element == null || element.isJsonNull) null else Gson().fromJson(element, valueType)

    private fun toValue(element: JsonElement?): Any? = when {
        element == null || element.isJsonNull -> null
        // An object stays a map here, while the real client reads one keyed 0, 1, 2 and so on as a
        // list.
        element.isJsonObject -> element.asJsonObject.entrySet().associate { it.key to toValue(it.value) }
        element.isJsonArray -> element.asJsonArray.map { toValue(it) }
        element.asJsonPrimitive.isBoolean -> element.asBoolean
        element.asJsonPrimitive.isNumber -> element.asString.toLongOrNull() ?: element.asDouble
        else -> element.asString
    }
}
