/*
 * Exception whose message combines a field's name, its rejected value and the reason.
 */
package app.model

data class TCModelError(val fieldName: String,
    val fieldValue: String,
    val msg: String
) : Throwable("invalid value " + fieldValue + " passed for " + fieldName + " " + msg)
