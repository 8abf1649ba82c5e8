/*
 * Exposes the question and answer pairs of a QuestionInteraction as a script block. Its count and
 * weight are read from and written to qi rather than kept in the BasicScripts fields. buildQaTexts
 * flattens every pair into its formatted questions followed by its answer.
 */
package com.garrato.af_pub.plans.scripts;

import com.garrato.af_pub.plans.Interactions.QuestionInteraction;

import java.util.ArrayList;

public class AutoQAScripts extends BasicScripts<Object> {

    private final QuestionInteraction qi;

    public AutoQAScripts(QuestionInteraction qi) {
        // Order Integer.MAX_VALUE sorts this block after the others. With limits 0 and 1, a pair
        // count of 0 gives WARN and a count of 1 or more gives OK.
        super("自动问答", PREDEFINED_SCRIPT_AUTO_QA, Integer.MAX_VALUE, 0f, 0, 1);
        this.qi = qi;
    }

    /**
     * Output follows the order of qi.getQAPairs(); e.g. a pair with questions q1 and q2 and answer
     * a yields [template(q1), template(q2), a].
     */
    public final String[] buildQaTexts() {
        var texts = new ArrayList<String>();
        for (var pair : qi.getQAPairs()) {
            for (var q : pair.questions)
                texts.add(String.format(QuestionInteraction.AUTO_RANDOM_QA_TEMPLATE, q));
            texts.add(pair.answer);
        }
        return texts.toArray(new String[0]);
    }

    @Override
    public final int getScriptCount() {
        return qi.getQAPairCount();
    }

    @Override
    public final String[] getAvailableTags() {
        return null;
    }

    @Override
    public final float getWeight() {
        return qi.getAutoQARatio();
    }

    @Override
    public final void setWeight(float weight) {
        // qi is still null while the super constructor runs
        if (qi != null) qi.setAutoQARatio(weight);
    }
}
