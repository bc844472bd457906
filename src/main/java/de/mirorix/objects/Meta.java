/*
 * Holds an object's workflow state and its Source, which in turn carries the source's id and icon.
 */
package de.mirorix.objects;

/**
 * Editorial data of an object as the API sends it.
 */
public class Meta {
    private String workflowState;
    private Source source;

    public String getWorkflowState() {
        return workflowState;
    }

    public Source getSource() {
        return source;
    }
}
