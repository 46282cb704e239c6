/*
 * Plain data holder for a single taskId string, empty by default.
 */
package com.solnero.iecore.service

data class TaskResult(var taskId: String = "") {
}
