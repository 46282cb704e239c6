/*
 * Carries one task_id string, empty by default, as a BaseApiEntity subtype.
 */
package com.solnero.iecore.service

data class TaskIdResult(var task_id: String = ""): BaseApiEntity(){

}
