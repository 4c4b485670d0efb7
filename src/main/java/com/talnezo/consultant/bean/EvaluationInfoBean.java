/*
 * Serializable evaluation summary: an overall score and text as Strings, plus a list of
 * EvaluationItemsBean entries that each give one named item's value.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluationInfoBean implements Serializable{
    private static final long serialVersionUID = 3128436285764223882L;
    private String EvaluationScore;
    private String EvaluationText;
    /**
     * The list is stored and returned by reference, so changes a caller makes through the setter's
     * argument or the getter's result show up here. It is null until it is set.
     */
    private List<EvaluationItemsBean> EvaluationItems;
    public String getEvaluationScore() {
        return EvaluationScore;
    }
    public void setEvaluationScore(String evaluationScore) {
        EvaluationScore = evaluationScore;
    }
    public String getEvaluationText() {
        return EvaluationText;
    }
    public void setEvaluationText(String evaluationText) {
        EvaluationText = evaluationText;
    }
    public List<EvaluationItemsBean> getEvaluationItems() {
        return EvaluationItems;
    }
    public void setEvaluationItems(List<EvaluationItemsBean> evaluationItems) {
        EvaluationItems = evaluationItems;
    }
    
}
