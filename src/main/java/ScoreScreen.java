/**
 * A screen with no tick work that prints scores as plain decimals and, if it was active and
 * unfinished when hidden, resumes after the parent's hide handling.
 */
public class ScoreScreen extends BaseScreen {

    public void onTick(final int ms) {
    }

    public String scoreText(final int value) {
        return "" + value;
    }

    public void hideNotify() {
        final boolean resumeAfter = this.active && !this.isDone();
        super.hideNotify();
        if (resumeAfter) {
            this.resume();
        }
    }
}
