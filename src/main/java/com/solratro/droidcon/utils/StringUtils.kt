/*
 * Gson-based JSON conversion for any reified type, building a new Gson instance on each call; both
 * helpers are private here.
 */
package com.solratro.droidcon.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The reified TypeToken keeps generic arguments such as List<String> through serialization.
 */
private inline fun <reified T> T.toJson(): String = Gson().toJson(this, object : TypeToken<T>() {}.type)
private inline fun <reified T> String.fromJson(): T = Gson().fromJson(this, object : TypeToken<T>() {}.type)
