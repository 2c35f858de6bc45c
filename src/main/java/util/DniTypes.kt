package util

/**
 * Tipo de documento de identidad (id del servidor y nombre que ve el usuario).
 */
data class DniTypes(val id: String, val name: String)
