/*
 * Lists the five states a task can be in, in fixed order.
 */
package com.teldelor.cheb.bilal;

enum TaskState {
	PENDING, RUNNING, FAILED, DONE, CANCELLED
}
