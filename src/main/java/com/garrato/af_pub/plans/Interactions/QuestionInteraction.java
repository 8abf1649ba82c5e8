/*
 * Holds question-answer pairs and word-replacement pairs, plus a switch and a ratio for answering
 * automatically with random pairs. Both lists start null and are built through the AppUtils
 * helpers on the first add or insert; each single add or insert stores the returned list and then
 * gives back a fresh array from the matching getter. Status is WARN with no pairs and OK
 * otherwise. getRandomQA draws one pair and one of its questions, and the two public format
 * templates take the viewer name and text as %s arguments.
 */
package com.garrato.af_pub.plans.Interactions;

import java.util.List;
import java.util.Random;

import app.core3.AppUtils;

public class QuestionInteraction extends BasicInteraction {
    /**
     * Public and not final, so other code can reassign it; this template takes two %s arguments in
     * order, while the one below takes one.
     */
    public static String ANSWER_WITH_AUDIENCE_NAME_TEMPLATE = "%s宝贝问，%s";
    public static String AUTO_RANDOM_QA_TEMPLATE = "有家人问，%s";

    /**
     * Null until the first add or insert; the count, status, answer-length and random-pick methods
     * treat null as empty.
     */
    private List<QAPair> QAList;
    private List<ManyToOneStringPair> wordReplacementList;
    private boolean autoQAActivated;
    /**
     * A fraction where 1.0 means 100%; it defaults to 0.5, with auto-answering switched on.
     */
    private float autoQARatio;

    public QuestionInteraction() {
        autoQAActivated = true;
        autoQARatio = 0.5f;
    }

    /**
     * 添加QA条目。
     *
     * @param qaPair 待添加QA。
     * @return 当前QA条目列表。
     */
    public final QAPair[] addQAPair(QAPair qaPair) {
        // appendToList returns the list to keep, so the field is reassigned rather than changed
        // through the old reference.
        QAList = AppUtils.appendToList(QAList, qaPair);
        return getQAPairs();
    }

    /**
     * 添加QA条目。
     *
     * @param qaPair 待添加QA。
     * @param where  定义待添加位置。
     * @return 添加后的当前QA条目列表。
     */
    public final QAPair[] insertQAPair(QAPair qaPair, int where) {
        QAList = AppUtils.insertIntoList(QAList, where, qaPair);
        return getQAPairs();
    }

    /**
     * 添加Word修正对。
     *
     * @param wordReplacePair 待添加Word修正对。
     * @return 当前Word修正列表。
     */
    public final ManyToOneStringPair[] addWordReplacement(ManyToOneStringPair wordReplacePair) {
        wordReplacementList = AppUtils.appendToList(wordReplacementList, wordReplacePair);
        return getWordReplacements();
    }

    /**
     * 添加Word修正对。
     *
     * @param wordReplacePair 待添加Word修正对。
     * @param where           定义待添加位置。
     * @return 添加后的当前Word修正列表。
     */
    public final ManyToOneStringPair[] insertWordReplacement(ManyToOneStringPair wordReplacePair, int where) {
        wordReplacementList = AppUtils.insertIntoList(wordReplacementList, where, wordReplacePair);
        return getWordReplacements();
    }

    /**
     * 获取当前QA列表的数量。
     *
     * @return 当前QA列表的数量。
     */
    public final int getQAPairCount() { return (QAList != null) ? QAList.size() : 0; }

    /**
     * 移除指定位置的QA条目。
     *
     * @param where 移除条目的准确位置。
     * @return 移除后的列表。
     */
    public final QAPair[] removeQAPair(int where) {
        return (QAPair[]) AppUtils.removeRangeToArray(where, 1, QAList);
    }

    /**
     * 移除指定位置的Word修正对。
     *
     * @param where 移除Word修正对的准确位置。
     * @return 移除后的列表。
     */
    public final ManyToOneStringPair[] removeWordReplacement(int where) {
        return (ManyToOneStringPair[]) AppUtils.removeRangeToArray(where, 1, wordReplacementList);
    }

    /**
     * 获取所有回答文本总字数。
     *
     * @return 所有回答文本总字符数。
     */
    public final int getAnswerTotalLength() {
        // Adds up String.length() of each answer, which counts UTF-16 units, so each Chinese
        // character counts 1. Questions are not counted, and each answer must be non-null. For
        // example, answers of 5 and 12 characters give 17.
        int length = 0;
        if (QAList == null || QAList.size() == 0)
            return 0;

        for (QAPair qaPair : QAList) {
            length += qaPair.answer.length();
        }

        return length;
    }

    /**
     * 获取自动回答随机问答对的比例。
     *
     * @return 自动回答的比例。
     */
    public final float getAutoQARatio() {
        return autoQARatio;
    }

    /**
     * 获取当前的Q&A条目列表。
     *
     * @return 当前Q&A条目列表。
     */
    public final QAPair[] getQAPairs() {
        // The cast needs listToArray to return an array whose runtime type is QAPair[]; a plain
        // Object[] would fail the cast.
        return (QAPair[]) AppUtils.listToArray(QAList);
    }

    /**
     * 获取互动对象状态信息。
     *
     * @return 状态信息。
     */
    public final PlanInteractionInfo.InteractionStatus getInteractionStatus() {
        // Only emptiness matters here: a single pair gives OK, and an empty list gives WARN, never
        // ERROR.
        if (QAList == null || QAList.isEmpty())
            return PlanInteractionInfo.InteractionStatus.WARN;
        else
            return PlanInteractionInfo.InteractionStatus.OK;
    }

    /**
     * 获取当前Word修正列表。
     *
     * @return 当前Word修正列表。
     */
    public final ManyToOneStringPair[] getWordReplacements() {
        return (ManyToOneStringPair[]) AppUtils.listToArray(wordReplacementList);
    }

    /**
     * 判断是否需要自动回答观众问题。
     *
     * @return 判断结果。
     */
    public final boolean isAutoQAActivated() {
        return autoQAActivated;
    }

    /**
     * 随机获取一组问题和回答。
     *
     * @return 包含问题和答案的字符串数组。
     */
    public final String[] getRandomQA() {
        // Returns null, not an empty array, when there are no pairs, so callers must check for
        // null.
        if (QAList == null || QAList.isEmpty())
            return null;

        String[] result = new String[2];
        Random random = new Random();
        // Makes two separate draws from a new Random: first a pair, then one of its questions.
        // With 3 pairs, nextInt(3) gives 0 to 2. A pair whose questions array is empty would make
        // nextInt(0) throw IllegalArgumentException.
        QAPair qaPair = QAList.get(random.nextInt(QAList.size()));
        result[0] = qaPair.questions[random.nextInt(qaPair.questions.length)];
        // result[0] holds the chosen question and result[1] holds the shared answer.
        result[1] = qaPair.answer;

        return result;
    }

    /**
     * 设置是否需要自动从列表中拾取问答。
     *
     * @param autoQA 设置是否需要自动回答。
     */
    public final void setAutoQAActivated(boolean autoQA) {
        autoQAActivated = autoQA;
    }

    /**
     * 设置自动回答随机问答对的比例高低。
     *
     * @param ratio 比例值（1为100%）。
     */
    public final void setAutoQARatio(float ratio) {
        float absRatio = Math.abs(ratio);
        // Snaps values within 1e-6 of 0 to 0 and values within 1e-6 of 1 to 1; beyond that,
        // negatives clamp to 0 and values above 1 are kept. For example, 0.9999995 becomes 1.0,
        // -0.3 becomes 0.0 and 1.5 stays 1.5.
        autoQARatio = (absRatio < 0.000001f) ? 0.0f : ((Math.abs(ratio - 1.0f) < 0.000001f) ? 1.0f : Math.max(0.0f, ratio));
    }

    /**
     * 问答配置条目。
     */
    public static class QAPair {
        /**
         * Several question wordings share one answer, and getRandomQA picks among them.
         */
        public final String[] questions;
        public final String answer;

        /**
         * 构造QA条目。
         *
         * @param questions 问题列表。
         * @param answer    回答文本内容。
         */
        public QAPair(String[] questions, String answer) {
            this.questions = questions;
            this.answer = answer;
        }
    }

    /**
     * 文本修正替换列表。
     */
    public static class ManyToOneStringPair {
        /**
         * Several source strings map to one replacement; this class only stores the pairs and does
         * not apply them.
         */
        public final String[] many;
        public final String one;

        /**
         * 构造文本修正替换对。
         *
         * @param many 被替换文本（多）。
         * @param one  目标文本（单）。
         */
        public ManyToOneStringPair(String[] many, String one) {
            this.many = many;
            this.one = one;
        }
    }
}
