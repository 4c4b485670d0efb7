/*
 * Serializable record for one evaluation item, holding an ID, a display name and a value as
 * Strings with plain accessors. EvaluationInfoBean keeps a list of these.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;

public class EvaluationItemsBean implements Serializable{
    private static final long serialVersionUID = -3865921485914263357L;
    private String EvaluationId;
    private String EvaluationName;
    /**
     * The value is text, so any numeric use needs parsing by the caller.
     */
    private String EvaluationValue;
    public String getEvaluationId() {
        return EvaluationId;
    }
    public void setEvaluationId(String evaluationId) {
        EvaluationId = evaluationId;
    }
    public String getEvaluationName() {
        return EvaluationName;
    }
    public void setEvaluationName(String evaluationName) {
        EvaluationName = evaluationName;
    }
    public String getEvaluationValue() {
        return EvaluationValue;
    }
    public void setEvaluationValue(String evaluationValue) {
        EvaluationValue = evaluationValue;
    }
}
