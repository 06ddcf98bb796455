/*
 * Serializable holder of a task's integer identifier and name. The accessors only copy values, so
 * an unset task has identifier 0 and a null name.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

/**
 * Entity that keeps information about the Task
 */
public class Task implements Serializable {
    private int ident_task;
    private String name;

    //Constructors
    public Task () {
    }

    //Getters & Setters
    public int getIdent_task() {
        return ident_task;
    }

    public void setIdent_task(int ident_task) {
        this.ident_task = ident_task;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
