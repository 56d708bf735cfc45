/*
 * Runs the invite screen, where the user types a phone number or picks one from the phone's
 * contacts and then sends an SMS invite carrying a WAP link. setBounds has to run before update,
 * paintContent or notify, since it creates mainMenu and numberField. The field state picks the
 * active screen: 0 is the main menu, 1 the contact list and 2 a contact's numbers; update and
 * paintContent pass work only to that screen. notify dispatches the event ids raised by buttons,
 * list boxes and back commands, moving between states with requestState. Sending hands the number
 * and link to SmsSender and runs InviteTask on its own thread.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import phone.Midlet;

public final class ContactScreen extends StateScreen {

	/**
	 * Link sent with the invite; stays null unless sms.ini or the application properties give a
	 * non-empty value.
	 */
	private String wapLink = null;
	/**
	 * Sample number shown only as part of the prompt text on the main menu.
	 */
	private String wapNumber = null;
	
	/**
	 * Maps each contact's lowercased full name to a String[] of its lowercased phone numbers;
	 * rebuilt on each contacts request.
	 */
	private MultiTypeMap contactIndex = new MultiTypeMap(MultiTypeMap.OBJECT, MultiTypeMap.OBJECT, 20);
	Screen mainMenu = null;
	public LabeledBar numberField = null;
	private Screen contactMenu = null;
	private Screen resultMenu = null;
	/**
	 * Cleared on every applyState.
	 */
	public boolean inviteSent = false;

	public ContactScreen(int x,int y,int width,int height,int styleId) {
		super(x,y,width,height,(byte)styleId);
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		String value;
		
		// values from the application properties override those from sms.ini
		IniFile ini = IniFile.loadUnicode("sms.ini", ':');
		// Empty values are ignored, so a blank entry never overwrites a value already read.
		if ((value = ini.getString("WAP-Link")) != null && !value.equals("")) wapLink = value;		
		if ((value = ini.getString("WAP-Number-Sample")) != null && !value.equals("")) wapNumber = value;
		
		if ((value = Midlet.instance.getAppProperty("WAP-Link")) != null && !value.equals("")) wapLink = value;
		if ((value = Midlet.instance.getAppProperty("WAP-Number-Sample")) != null && !value.equals("")) wapNumber = value;
		
		// The main menu is rebuilt on every setBounds, so any typed number is replaced by a fresh
		// field.
		mainMenu = new Screen(this, ResourceCache.font, Texts.mainTitle, this.x, this.y, this.width, this.height, styleId);
		mainMenu.setRightCommand(Texts.back, 0);
		
		WrappedText prompt = new WrappedText(Texts.numberPrompt, ResourceCache.font);
		prompt.appendText(' ' + wapNumber);
        Label.create(mainMenu, prompt.toString(), 0);
		
		numberField = LabeledBar.create(mainMenu, -1, Texts.numberLabel, -1, 100, 18, (byte) 2);
		// The number field starts holding "+".
		numberField.setValue("+");
		
		// These buttons raise events 1 (open contacts) and 3 (send) in notify.
		ButtonItem.create(mainMenu, Texts.contacts, 1);
		ButtonItem.create(mainMenu, Texts.sendLabel, 3);
	}
	
	public final void applyState() {
		// Every entry to this screen starts at the main menu with the invite flag reset.
		super.transitionTo(0);
		inviteSent = false;
	}
	
	protected final void update() {
		// Only the active state's screen is updated, and its dirty flag is passed up so the whole
		// screen repaints.
		if(state==0)
		{
			mainMenu.update();

			if (mainMenu.isDirty()) markDirty();
		} 
		else if(state==1)
		{
			contactMenu.update();

			if (contactMenu.isDirty()) markDirty();
		} 
		else if(state==2)
		{
			resultMenu.update();

			if (resultMenu.isDirty()) markDirty();
		}
	}
	
	/**
	 * Event ids: 0 dismisses a popup, 1 loads contacts, 2 returns to the main menu, 3 sends, 4 is
	 * a picked contact and 5 a picked number.
	 */
	public final void notify(Object source, int eventId) {
		if(eventId==0)
		{
			mainMenu.hidePopup();
			visible = true;
		}
		else
		{
			if(eventId==1)
			{
				PIMList pl = null;

				try
				{
					// Opened read-only; the finally block closes the list whether reading succeeds
					// or fails.
					pl = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
					
					StringBuffer fullName = new StringBuffer();
					
					Enumeration enu = pl.items();
					// Resetting size drops the entries of the previous scan before refilling.
					this.contactIndex.size = 0;
					
					while (enu.hasMoreElements()) {
						Contact ct = (Contact) enu.nextElement();
						int namesNumber = ct.countValues(Contact.NAME);
						int phonesNumber = ct.countValues(Contact.TEL);

						// Contacts without both a name and a phone number are left out of the
						// list.
						if (phonesNumber > 0 && namesNumber > 0) {
							fullName.delete(0, fullName.length());
							
							String[] name = ct.getStringArray(Contact.NAME, 0);
							
							// Null name parts are skipped and each part gets a trailing space, so
							// parts "Ann", null, "Lee" give the key "ann lee ".
							for(int i = 0; i < name.length; i++) if (name[i] != null) {
								fullName.append(name[i]).append(' ');
							}
							
							String nameKey = fullName.toString().toLowerCase();
							
							String[] phones = new String[phonesNumber];
							
							for (int i = 0; i < phonesNumber; i++) {
								phones[i] = ct.getString(Contact.TEL, i).toLowerCase();
							}
							
							// The key is the text the list shows, which is how event 4 finds the
							// numbers again.
							contactIndex.putObjectEntry(nameKey, phones);
						}
					}
				}
				catch(Exception ex)
				{
					// Any failure while reading shows a popup and leaves the state unchanged; the
					// finally block still closes the list.
					mainMenu.showPopup((byte)0, Texts.contactsFailed, Texts.ok, 0, -1, 0);
					return;
				}
				finally
				{
					if(pl!=null)
					{
						try
						{
							pl.close();
						}
						catch(Exception ex)
						{
						}
					}
				}
				if(this.contactIndex.size!=0)
				{
					contactMenu = new Screen(this, ResourceCache.systemFont, Texts.contacts, x, y, width, height, styleId);
					// Back raises event 2, returning to the main menu.
					contactMenu.setRightCommand(Texts.back, 2);
	
					Object[] names = this.contactIndex.getObjectKeys();
					String[] namesArray = new String[this.contactIndex.size];
					
					for (int i = 0; i < namesArray.length; i++) namesArray[i] = (String) names[i];
					
					// Selecting a name raises event 4.
					ListBox.create(contactMenu, namesArray, namesArray.length, 4);
					requestState(1);
				}
				else
				{
					mainMenu.showPopup((byte)0, Texts.noContacts, Texts.ok, 0, -1, 0);
				}
			}
			else if(eventId==4)
			{
				ListBox contact = (ListBox)source;
				// Looks up the numbers by the selected row's text, which is the contactIndex key.
				String[] phones = (String[])this.contactIndex.getObjectValueByKey(contact.getSelectedText());
				
				// A single number goes straight into the field; several open a number list whose
				// back command raises event 1, which rescans the contacts.
				if(phones.length==1)
				{
					numberField.setValue(phones[0]);
					requestState(0);
				}
				else
				{
					resultMenu = new Screen(this, ResourceCache.systemFont, Texts.contacts, x, y, width, height, styleId);
					resultMenu.setRightCommand(Texts.back, 1);
	
                    		// Selecting a number raises event 5.
                    		ListBox.create(resultMenu, phones, phones.length, 5);
					requestState(2);
				}
			}
			else if(eventId==5)
			{
				ListBox phone = (ListBox)source;
				
				numberField.setValue(phone.getSelectedText());
				this.requestState(0);
			}
			else if(eventId==3)
			{
				// Shows a sending popup with no button while InviteTask runs on its own thread,
				// keeping this thread free.
				mainMenu.showPopup((byte)1, Texts.sending, -1, 0, -1, 0);

				String number = numberField.value.toString();

				SmsSender.setTarget(number.toString(), wapLink);

				Runnable sent = new InviteTask(this);
				(new Thread(sent)).start();
			}
			else if(eventId==2)
			{
				requestState(0);
			}
		}
	}
	
	/**
	 * Only the active state's screen is painted.
	 */
	public final void paintContent(Graphics g) {
		if(state==0)
		{
			mainMenu.paint(g);
		}
		else if(state==1)
		{
			contactMenu.paint(g);
		}
		else if(state==2)
		{
			resultMenu.paint(g);
		}
	}
}
