/*
 * Checks what PromptDialog returns for each way of closing it. The answers are armed through
 * Browser.answer before the modal dialog is shown on the event dispatch thread.
 */
package org.norsavia.turbosql.modules.pg.app.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.norsavia.turbosql.modules.pg.app.Browser;

class PromptDialogTest {

    /** Shows the prompt over a small frame, as its main does, and answers it each way. */
    @Test
    void okOrEnterKeepsTheTextAndCancelKeepsNull() throws Exception {
        // Each pair gives the button to press and the text expected back. The null button is the
        // Enter case of the test name, and for Cancel the word dropped is typed yet null is
        // expected.
        for (String[] answer : new String[][] {{"Ok", "typed"}, {null, "entered"}, {"Cancel", null}}) {
            JFrame frame = new JFrame("test");
            try {
                // A one-element array lets the lambda that runs on the event thread hand the new
                // dialog back to the test.
                PromptDialog[] dialog = new PromptDialog[1];
                Browser.onEdt(() -> dialog[0] = new PromptDialog(frame, "test question?"));
                CompletableFuture<String> question = Browser.answer(answer[1] == null ? "dropped" : answer[1], null, answer[0]);
                Browser.onEdt(dialog[0]::show);

                assertEquals("test question?", question.get(20, TimeUnit.SECONDS));
                assertFalse(dialog[0].isVisible());
                // The height must exceed 50 pixels, which shows the dialog was laid out large
                // enough to use.
                assertTrue(dialog[0].getHeight() > 50, "shown too small to use: " + dialog[0].getSize());
                assertEquals(answer[1], dialog[0].getValidatedText());
            } finally {
                frame.dispose();
            }
        }
    }
}
