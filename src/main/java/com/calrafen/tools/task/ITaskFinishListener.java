/*
 * Declares a single callback that receives the TaskResult when a task finishes.
 */
package com.calrafen.tools.task;

/**
 * GenericTask finish listener.
 * 
 */
public interface ITaskFinishListener {
	public void onTaskFinished(TaskResult result);
	
}
