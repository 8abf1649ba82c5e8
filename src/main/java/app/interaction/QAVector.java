package app.interaction;

/**
 * One phrasing of a preset question with its answer and the question's embedding, which stays null
 * until it is loaded or fetched.
 */
public final class QAVector {
    public final String question;
    public final String answer;
    public float[] vector;

    public QAVector(String question, String answer, float[] vector) {
        this.question = question;
        this.answer = answer;
        this.vector = vector;
    }
}
