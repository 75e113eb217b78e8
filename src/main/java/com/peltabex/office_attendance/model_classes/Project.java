/*
 * Pairs a project id with its name. Both are set once in the constructor and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class Project {
    String id;
    String projectName;

    public Project(String id, String projectName) {
        this.id = id;
        this.projectName = projectName;
    }

    public String getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }
}
