/*
 * Sends an invite SMS through SmsSender.send(), stores the result in the owner's inviteSent flag,
 * and shows a popup with the matching message.
 */
package unnamed;

final class InviteTask implements Runnable
{
	private final ContactScreen owner;

	InviteTask(ContactScreen owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		boolean ok = SmsSender.send();
		if (ok)
		{
			owner.inviteSent = true;
			owner.mainMenu.showPopup((byte) 0, Texts.inviteSent, Texts.ok, 0, -1, 0);
		}
		else
		{
			owner.inviteSent = false;
			owner.mainMenu.showPopup((byte) 0, Texts.inviteNotSent, Texts.ok, 0, -1, 0);
		}
	}
}
