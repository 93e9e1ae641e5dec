package unnamed;

import java.util.Vector;

import com.widgets.app.Transitions;

/**
 *  Thread to send a request.
 */
final class RequestThread extends Thread {
	/** The screen to which the request belongs to. */
	private final Screen screen;
	/** The template where placeholders are located. */
	private final String template;
	/** The action to be performed. */
	private final String action;

	/**
	 * Creates a new <code>RequestThread</code> and prepares it for use.
	 * @param screen the screen to which the request belongs to
	 * @param template the template where placeholders are located
	 * @param action the action to be performed
	 */
	RequestThread(Screen screen, String template, String action) {
		this.screen = screen;
		this.template = template;
		this.action = action;
	}

	/**
	 * Performs the actual request/response and updates the UI accordingly. If the
	 * response type is XML, its items are parsed and shown on the screen.
	 */
	public final void run() {
		// The busy flag is set before any work and cleared on every path, including after an
		// exception.
		screen.setBusy(true);
		String url = template;
		String username = "";

		// Each field's key is a placeholder. It is replaced only when it occurs in the template
		// and is non-empty, because indexOf reports an empty key as found at 0.
		for(int i=0;i < screen.components.size(); i++){
			if( screen.components.elementAt(i) instanceof EditField || screen.components.elementAt(i) instanceof LinkField){
				// Replace the placeholders with the field values
				 if(url.indexOf(((Component)screen.components.elementAt(i)).getKey()) >=0 && ((Component)screen.components.elementAt(i)).getKey().length() > 0){
					 // The {phonenumber} value is kept before substitution. The login and register
					 // branches later show and store it.
					 if( ((Component)screen.components.elementAt(i)).getKey().equals("{phonenumber}")){ username = ((Component)screen.components.elementAt(i)).getValue(); }
					 url = Strings.replace(url, ((Component)screen.components.elementAt(i)).getKey(), ((Component)screen.components.elementAt(i)).getValue());

					 // The profile screen fills {isnew}, other screens clear their edit fields
					 if(screen.name.equals("Profile")){
						 // {isnew} becomes "1" while no username is stored for this screen,
						 // otherwise "0". After the first replacement no placeholder is left, so
						 // later passes change nothing.
						 url = Strings.replace(url, "{isnew}", Settings.get(screen.name+"_Username").equals("") ? "1": "0");						 
					 }else {
						 // Fields are cleared only after their value was copied into the URL.
						 // Clearing earlier would send empty values.
						 if( screen.components.elementAt(i) instanceof EditField )
							 (((Component)screen.components.elementAt(i)) ).setValue("");
					 }
				 }
			}
		}		
		url=screen.buildUrl(url, screen.baseUrl);
 
		try {
			HttpClient client = new HttpClient(App.instance);
			HttpClient.setCredentials(Settings.get(screen.name+"_Username"), Settings.get(screen.name+"_Password"));
			String result = "";
			// The URL picks the path. "response=xml" fetches and parses items, a comma fetches and
			// shows the raw text, and anything else is posted and handled by action. In the XML
			// path result stays "", so the Profile update below never runs after it.
			if (url.indexOf("response=xml") >= 0) {
				XmlHandler xml = new XmlHandler("item", true);
				client.fetch(url, xml);
				Vector items;
				// A null or empty item list leaves the screen as it is. showEmpty runs only when
				// items exist but no key is set.
				if ((items = xml.getItems()) != null && !items.isEmpty()) {
					// Key priority is one, two, four, then three.
					if(screen.getKeyOne()  != null)
						screen.fillList( screen.getKeyOne(),	items);
					else if(screen.getKeyTwo() != null)
						screen.fillList( screen.getKeyTwo(),	items);
					else if(screen.getKeyFour() != null)
						screen.fillTable( screen.getKeyFour(),	items);
					else if(screen.getKeyThree() != null)
						screen.fillCards(screen.getKeyThree(),	items);
					else 
						screen.showEmpty();
					
				}
				
			} else if (url.indexOf(",") >= 0) {
				result = client.fetch(url, null);
				App.instance.alert(result);
			} else {
				result = client.post(url, null);
				if( action.equalsIgnoreCase("login")){
					Message message = new Message();
					message.setText(username);
					App.instance.showMessage(message);
					if( result == null){
						App.instance.alert("Sorry. No response. Please try again later.");
					}else{
						if (result.toLowerCase().indexOf("success") >= 0) {
							// remember the user name
							String key = Strings.replace(screen.name, "Login","");
							Settings.set(key +"_Username", username);
	
							// lookup the related form e.g. Profile 
							Form form = App.instance.findForm(key);
							if( form == null){
								// create a new form
								App.instance.addForm(key, screen.pageUrl.substring(0, screen.pageUrl.lastIndexOf('/')+1) + key + ".xml", null, 
										new String[0], new String[0], null, 8696819, 1);
								// The form is looked up again to get the added instance. The null
								// check below covers an add that failed.
								form = App.instance.findForm(key); 
							}
							// show the form
							if (form != null) {
								App.instance.showForm(form, true);
								form.selectItem(1);
							}else {
								App.instance.alert("Sorry. Please try again later.");
							}		
						}else{ // display the error
							App.instance.alert(result);
						}
					}
				}else if( action.equalsIgnoreCase("register")){
					Message message = new Message();
					message.setText(username);
					App.instance.showMessage(message);
					if (result.toLowerCase().indexOf("success") >= 0) {
						// remember the user name
						Settings.set( "Profile" +"_Username", username);
						// lookup the Home form
						Form form = App.instance.findForm("Home");
						// show the form
						if (form != null) {
							App.instance.showForm(form, true);
							form.selectItem(0);
						}else {
							App.instance.alert("Sorry. Please try again later.");
						}				
					}					
					// The server text is shown whether or not it reports success.
					App.instance.alert(result);
				}else if( action.equalsIgnoreCase("Subscribe") ){	
					String addName = screen.navigation.getTarget();
					
					// lookup the related form e.g. Profile 
					Form form = App.instance.findForm(addName);
					if( form == null){
						App.instance.addForm(addName, "/res/templates/" + addName + ".xml", null, 
								new String[0], new String[0], null, 8696819, addName.equals("Add") ? 0 : 1);
						form = App.instance.findForm(addName); 
					}
					if (form != null) {
						Transitions.slide.apply(form, null, null);
						App.instance.showForm(form, true);
						Transitions.fade.apply(form, "9" , null);
					}
				}else{
					// any other action returns to the Home form
					Screen form = (Screen) App.instance.findForm("Home");
					App.instance.showForm(form, true);
					Component copy = form.getContent().findComponent("MyStocks"); 
					
					Component oldItem = form.getSecondaryItem();
					
					//Update the items
					if( copy != null && copy instanceof StockItem)
						((StockItem)copy).refresh();

					// The list is rebuilt with MyStocks first, then the secondary item, skipping
					// whichever is null.
					Vector items = new Vector();

					if(copy != null)
						items.addElement( copy );
					if( oldItem != null)
						items.addElement(oldItem);
					
					form.setItems(items);
					
					if(form.getContent() instanceof ChartView) ((ChartView)form.getContent()).setRange(1, 1);
					
					App.instance.alert(result);
				}
			}
			
			if( screen.name.equals("Profile")){
				// Runs only when a posted Profile request reports success.
				if (result.toLowerCase().indexOf("success") >= 0) {
					for(int i=0; i<screen.components.size();i++){
						if( ((Component)screen.components.elementAt(i)).getKey().equals("{ProfileImage}")){
							if( screen.getProfileImage() != null){
								// Remove it from cache and then download again
								ImageCache cache = new ImageCache();
								cache.remove("ProfileImage", "");
								cache = new ImageCache();
								cache.load("ProfileImage", new ImageCallback(), ((Component)screen.components.elementAt(i)).getImageUrl());
							}
						}
						// store each value under its key without braces
						Settings.set(Strings.replace( Strings.replace( ((Component)screen.components.elementAt(i)).getKey(),"{",""),"}",""), ((Component)screen.components.elementAt(i)).getValue());
						
						if( ((Component)screen.components.elementAt(i)).getKey().equals("{title}")){
							// The title doubles as the username for this screen and for Credits.
							Settings.set(screen.name+"_Username",  ((Component)screen.components.elementAt(i)).getValue() );
							Settings.set("Credits_Username",  ((Component)screen.components.elementAt(i)).getValue() ); // set the credit username
						}
					}
					// select the first item of the Home form
 					Form form = App.instance.findForm("Home");
					// Home must exist, or this throws into the catch below.
					form.selectItem(0);
				}
			}
		} catch (Exception e) {
			// Fetching, parsing and UI errors all end here. Busy is cleared here and again after
			// the block.
			screen.setBusy(false);
			App.instance.alert("Sorry. A problem occured while sending information. ");
			e.printStackTrace();
		}
		screen.setBusy(false);
	}
}
