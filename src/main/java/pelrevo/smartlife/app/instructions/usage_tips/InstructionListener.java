/*
 * Callback for tip screens; the drawer fragment calls onInstructionRead on canvas taps.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

public interface InstructionListener {
    void onInstructionRead();
    void onInstructionScroll();
}
