/*
 * Tracks an integer state for a panel: requestState defers a change to the next tick, transitionTo
 * applies it at once, and paint is skipped until a tick clears the changed flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class StateScreen extends Panel {
	public int state = 0;
	public int previousState = 0;
	private int pendingState = 0;
	public boolean changed = false;
	private boolean pendingTransition = false;
	public boolean visible = true;

	public StateScreen(int x, int y, int width, int height, byte style) {
		super(x, y, width, height, style);
	}

	public final void tick() {
		this.update();
		if (this.changed) {
			this.changed = false;
			this.markDirty();
		}
		// Applied after update, so update still sees the old state during this tick.
		if (this.pendingTransition) {
			this.pendingTransition = false;
			this.applyState();
		}
	}

	protected abstract void update();

	public final void requestState(int state) {
		this.pendingState = state;
		this.pendingTransition = true;
	}

	private void applyState() {
		this.previousState = this.state;
		this.state = this.pendingState;
		this.changed = true;
		this.markDirty();
	}

	public final void transitionTo(int state) {
		this.visible = false;
		this.pendingState = state;
		this.applyState();
	}

	public final void paint(Graphics g) {
		// Skips drawing while a state change waits for the next tick to clear this flag.
		if (this.changed) {return;}
		this.paintContent(g);
		this.dirty = false;
	}
}
