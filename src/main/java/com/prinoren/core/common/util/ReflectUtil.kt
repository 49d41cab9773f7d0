package com.prinoren.core.common.util

import java.lang.reflect.Modifier

object ReflectUtil {
    /**
     * The instance of a class by name: what its static getInstance() returns, a Kotlin object's
     * INSTANCE, or a new instance from its no-argument constructor. null when there is none.
     */
    fun getClassInstance(className: String): Any? = try {
        val clazz = Class.forName(className)
        val getInstance = clazz.methods.firstOrNull {
            it.name == "getInstance" && it.parameterTypes.isEmpty() && Modifier.isStatic(it.modifiers)
        }
        when {
            getInstance != null -> getInstance.invoke(null)
            clazz.fields.any { it.name == "INSTANCE" } -> clazz.getField("INSTANCE").get(null)
            else -> clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        }
    } catch (e: Exception) {
        MgLog.e(e, "getClassInstance $className")
        null
    }
}
