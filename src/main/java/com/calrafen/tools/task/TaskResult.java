/*
 * Holds a task outcome: a status code, the task that produced it and an untyped return object.
 */
package com.calrafen.tools.task;

public class TaskResult {
    public int stateCode;
    public GenericTask task;
    public Object retObj;
    
    public TaskResult() {
    	
    }
    
    public TaskResult(int _stateCode, GenericTask _task, Object o) {
        stateCode = _stateCode;
        task = _task;
        retObj = o;
    }

}
