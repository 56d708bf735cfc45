/*
 * Sends an SMS purchase; on success, credits the amount picked in the screen's choice list and
 * shows a confirmation popup, otherwise a failure popup.
 */
package unnamed;

final class PurchaseTask implements Runnable {
	private final PurseScreen screen;

	PurchaseTask(PurseScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		if (SmsSender.send()) {
			// The selected list position indexes the screen's amounts array.
			int selectedIndex = this.screen.choiceList.getSelectedIndex();
			this.screen.addBalance(this.screen.amounts[selectedIndex], true);
			this.screen.menu.showPopup((byte) 0, Texts.purchaseDone, Texts.ok, this.screen.selected ? 4 : -1, -1, 0);
		} else {
			this.screen.menu.showPopup((byte) 0, Texts.purchaseFailed, Texts.ok, 0, -1, 0);
		}
	}
}
