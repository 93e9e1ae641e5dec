/*
 * Builds the home screen: a form panel, a grid menu with a scrolling chart, and exit and menu
 * image buttons, with larger assets chosen when the width exceeds 350. The screen then registers
 * itself as the form's listener. handleEvent routes fire events on the focused widget or item to
 * target screens, redirecting to login, credits or profile screens as needed, and routes type 5
 * events to the chart or to a native text editor. The fire path and togglePanel both switch
 * between the grid menu and the form depending on where the grid sits. sizeChanged reapplies the
 * constructor's layout formulas for the new size.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import com.widgets.app.Transitions;

public final class HomeScreen extends Screen implements ActionListener {
	
	private Component exitButton;
	private Component menuButton;
	private Image gridImage, exitImage;
	private Images loader;
	/**
	 * Call after the Home screen exists. For each Item on it whose value names a bundled template
	 * under /res/templates, that screen is loaded ahead of use.
	 */
	public final static void preload(){ 
		Screen home = (Screen) App.app.getScreen("Home");
		// Load the screen of each widget that has a template
		for(int i = 0; i < home.components.size(); i++) {
			String address = "/res/templates/" + ((Component) home.components.elementAt(i)).getValue() + ".xml";
			if(home.components.elementAt(i) instanceof Item && HomeScreen.class.getResourceAsStream(address) != null)
				App.app.loadScreen(((Component) home.components.elementAt(i)).getValue(), address, null, new String[0], new String[0], null, 8696819, 1);
		}
	}
	
	public HomeScreen(Transitions midlet, String name, String source) {
		super(midlet, name, source, null, new String[0], new String[0], 0, 1, midlet);		
		
		new Vector();
		new Hashtable();
		new Hashtable();
		new Vector();
		new Store();
				loader = new Images();
				
		form.setVisible(true);						
		// The form height is the header height plus a tenth and a twentieth of the screen height
		// plus 18. For example, a 30 px header on a 320 px screen gives 30 + 32 + 16 + 18 = 96.
		form.setSize(width, (header.getHeight() + (1 * (height/10)) + (height/20) + 5 + 8  + 5));
		// Offsets the form by one hundredth of the height, which is 3 px on a 320 px screen.
		form.setPosition(0, height/100);
			try {
				// Add menu icons
				menuItems = new Vector();
					MenuItem profileItem = new MenuItem();
					profileItem.setTitle("Profile");
					profileItem.setIcon("/res/ic_menu_globe.png");
					 
					
					MenuItem hotSpotsItem = new MenuItem();
						hotSpotsItem.setTitle("Hot Spots");
						hotSpotsItem.setIcon("/res/ic_menu_globe.png");
							
						MenuItem aboutItem = new MenuItem();
						aboutItem.setTitle("About");
						aboutItem.setIcon("/res/ic_menu_view.png");
							
						MenuItem helpItem = new MenuItem();
						helpItem.setTitle("Help");
						helpItem.setIcon("/res/ic_menu_help.png");
						
						MenuItem offersItem = new MenuItem();
						offersItem.setTitle("Offers");
						offersItem.setIcon("/res/ic_menu_picture.png");
						


							// The menu holds About, then Help, in that order.
							menuItems.addElement(aboutItem);
							menuItems.addElement(helpItem);

								// The menu height is the grid image height plus 10.
								addMenu(menuItems, 10 + Images.load((this.width > 350? "/res/images/grid_l" : "/res/images/grid") + ".png" , Transitions.getConfig().display).getHeight());
								

								
								this.grid.setPosition(0,0);
								
								Images.load("/res/scroll_up.png", Transitions.getConfig().display);
								// The chart scroll extent is the height, minus a twelfth of the
								// height, minus the grid image height, minus 10. For example, 320
								// − 26 − 40 − 10 = 244 with a 40 px image.
								this.chart.setScroll(true, 10, this.getHeight() - this.getHeight()/12 - Images.load((this.width > 350? "/res/images/grid_l" : "/res/images/grid") + ".png" , Transitions.getConfig().display).getHeight() - 10);
								
								addComponent(this.grid);
					
								
								    
			}catch(Exception e) {
				e.printStackTrace();
			}
							
							exitImage =	Images.load((this.width > 350? "/res/images/exit_l" : "/res/images/exit") + ".png" , Transitions.getConfig().display);

			exitButton = new Label("", false);
			exitButton.setImage(this.exitImage);
			exitButton.setSize(this.exitImage.getWidth(), this.exitImage.getHeight());
			// Right-aligns the exit button with an inset of width/25 − 2, 2 px above the bottom.
			// For example, a 40 px button on a 240 px screen lands at x = 240 − 40 − 9 + 2 = 193.
			exitButton.setPosition(this.getWidth() - exitButton.getWidth() - this.getWidth()/25 + 2, this.getHeight() - exitButton.getHeight() - 2);
			
			addComponent(exitButton);
			
			this.gridImage =	Images.load((this.width > 350? "/res/images/grid_l" : "/res/images/grid") + ".png" , Transitions.getConfig().display);

			
			menuButton = new Label("", false);
			menuButton.setImage(this.gridImage);
			menuButton.setSize(this.gridImage.getWidth(), this.gridImage.getHeight());
			// Left-aligns the menu button at width/25, 3 px above the bottom.
			menuButton.setPosition(0 + (this.getWidth()/25), (this.getHeight() - menuButton.getHeight()) - 3);
			addComponent(menuButton);
			
		// Must run after the form is created, since it makes this screen the form's listener.
		bindListeners();

		setLevel(0);	
	    addCommand(creditsItem);
	    addCommand(backCommand);
	    addCommand(helpCommand);
	    addCommand(homeCommand);
	}

	public final void bindListeners() {
		super.setActive(false);
		form.setListener(this);
	}

	public final void onShow() {
		super.onShow();
	}

	
	
	/**
	 * Every return path yields true, including those that delegate to the superclass.
	 */
	public final boolean handleEvent(Event evt) {
		
		if(evt.getType() == 1) {
			if(focused instanceof Widget) {
				Widget b = (Widget)focused;
				// For the search widget, the target screen is fetched from the remote template
				// path only if it is not loaded yet, and its listeners are bound once.
				if(b.getAction().getName().equalsIgnoreCase("search")) {
					Screen page = (Screen)app.getScreen(b.getAction().getName());
					if(page == null) {
						app.loadScreen(b.getAction().getName(), "http://apps.example/m/portal/res/templates/" + b.getAction().getName() + ".xml", null, new String[0], new String[0], null, 8696819, 1);
						page = (Screen)app.getScreen(b.getAction().getName());
						page.bindListeners();						
					}
					
					if(page.getSource() != null) {
						String keyword = "";
						for(int i = 0; i < components.size(); i++) {
							if(((Component)components.elementAt(i)).getName().equalsIgnoreCase("search")) {
								// If several components are named search, the last one's value
								// wins.
								keyword = ((Component)components.elementAt(i)).getValue();
							}
						}
						page.setLoading(true);
						// Replaces the #Search placeholder in the action URL with the keyword,
						// spaces encoded as %20, so "a b" becomes "a%20b".
						page.getSource().setUrl(Strings.replace(b.getAction().getUrl(), "#Search", Strings.replace(keyword, " ", "%20")) );
						page.getSource().load();

						app.show(page, true);
						// The page is shown with its loading flag set before the PageLoader thread
						// starts.
						new PageLoader(this, page).start();

					}
					

					
					return true;
				}
				
				if(focused == grid) {
					String widgetName = b.getAction().getName();
					
					if(widgetName.indexOf("Feedback") >= 0) {
						app.open("http://apps.example/feedback",false );
						return true;
					}
					
					
					// Redirects to "<name>Login" when the form title mentions Login, or for the
					// two named widgets when the stored username is empty. For example, Chat with
					// an empty Chat_Username opens ChatLogin.
					if(form.getTitle().indexOf("Login") >= 0 
					|| ( (widgetName.equals("Twitter") || widgetName.equals("Chat") ) && Settings.get(widgetName + "_Username").equals("") ) )
						widgetName = widgetName + "Login";
					Form page = app.getScreen(widgetName);
					if(widgetName.indexOf("Login") >= 0) {
						String address = "/res/templates/" + widgetName + ".xml";
						app.loadScreen(widgetName, address, null, new String[0], new String[0], null, 8696819, 1);
						if(focused == null)
							page = app.getScreen(widgetName);
						
						app.activate(widgetName);
					}
					
					String returnTo = widgetName;
					// The text after the first space of the balance title is read as a cost, so
					// "Credits 25" gives 25. An unparsable title leaves 0, and the widget opens
					// directly.
					if(page instanceof Screen && ((Screen)page).getBalance() != null) {
						// Determine where to go
						int credits = 0;
						String t = ((Screen)page).getBalance().getTitle();
						try {
							if(t.indexOf(" ") >= 0)
								t = t.substring(t.indexOf(" ") + 1);
							credits = Integer.parseInt(t);
							
						}catch(Exception e) {
						}
						// A positive cost sends the user to Credits if they already have a credits
						// value, otherwise to Profile. The original widget name is passed as the
						// return target.
						if(credits > 0) {
							if( app.getUser().getCredits().length() > 0) {
								widgetName = "Credits";
							}else {
								widgetName = "Profile";
							}
							
							page = app.getScreen(widgetName);
							if(page != null) {
								Params params = new Params();
								params.setReturnTo(returnTo);
								page.setLevel(1);
								((Screen) page).setParams(params);
							}
						}
					}
					// Loads a screen that is still missing. Credits comes from the remote path,
					// and "Add" is the only name loaded with 0 as its last argument.
					if(page == null) {
						String url = "/res/templates/" + widgetName + ".xml";
						if(widgetName.equals("Credits"))
							url = "http://apps.example/m/credits" + url;
						
						app.loadScreen(widgetName, url, null, new String[0], new String[0], null, 8696819, (widgetName.equals("Add")? 0 : 1));
						
						
						page = app.getScreen(widgetName);
					}
					
					if(page != null) {
						// Params are cleared after showing, so for Credits the return target is
						// set again afterwards; without this the earlier setParams(null) would
						// wipe it.
						Transitions.slide.apply(page, null, null);
						app.show(page, true);
						((Screen)page).setParams(null);						
						Transitions.fade.apply(page, "9", null);
						if(widgetName.equals("Credits")) {
							Params params = new Params();
							params.setReturnTo(returnTo);
							page.setLevel(1);

							((Screen) page).setParams(params);
						}
					}
					
					// When the current grid item lies in the lower half and is taller than 5 px,
					// the grid and chart are revealed and focused and the form is hidden.
					// Otherwise the grid is hidden and focus moves to the next component, or to
					// the shared sidebar when there is none, and finally to the form.
					if(grid.getCurrentItem().getY() > this.getHeight()/2  && grid.getCurrentItem().getHeight() > 5) {
						
						grid.setVisible(true);
						chart.setVisible(true);
						
						grid.setFocused(true);	
						this.focus(grid);
						grid.scroll(1, 0);						
						form.setVisible(false);

						
					}else  {
						form.setVisible(true);
						grid.setVisible(false);
						chart.setVisible(false);

						Component next;
						if((next = this.getNextComponent(grid)) == null) {
						Transitions.sidebar.setVisible(true);
							this.focus(Transitions.sidebar);
						}else {
							this.focus(next);
						}
							
						grid.scroll(-1, 0);							
						focus(form);					
							
					}
					
				}else 
					super.handleEvent(evt);
			
			}else if(focused instanceof Item) {
				if(focused.getValue().equals("Settings") || focused.getValue().equals("Options")) {
					this.togglePanel(focused.getValue());
				}else if(focused.getValue().length() > 0) {
										
					String widgetName = focused.getValue();

					if(widgetName.indexOf("Feedback") >= 0) {
						app.open("http://m.portal.example",false );
						return true;
					}
					
					
					// Same login redirect as the grid path, but the login template is fetched from
					// the remote path.
					if(form.getTitle().indexOf("Login") >= 0
					|| ( (focused.getValue().equals("Twitter") || focused.getValue().equals("Chat") ) && Settings.get(focused.getValue() + "_Username").equals("") )) 
						widgetName = focused.getValue() + "Login";
					Form page = app.getScreen(widgetName);
					if(widgetName.indexOf("Login") >= 0) {
						String address = "http://apps.example/m/portal/res/templates/" + widgetName + ".xml";
						app.loadScreen(widgetName, address, null, new String[0], new String[0], null, 8696819, 1);						
						page = app.getScreen(widgetName);
						app.activate(widgetName);
					}
					if(page != null) {
						Transitions.slide.apply(page, null, null);
						app.show(page, true);
						Transitions.fade.apply(page, "9", null);
					}
				}
				
			}
			
		} 
												
		if(evt.getType() == 5) {
			if(evt.getSource() instanceof ChartView) {
				// Chart events are passed to the superclass as a fresh type 5 event with empty
				// text.
				super.handleEvent(new Event(evt.getSource(), 5, "" ));

			}else if(evt.getSource() instanceof EditField){
				EditField e = (EditField)evt.getSource();
				// Create a text box and forward value back
				textBox = new TextBox("", e.getValue(), e.getMaxLength(), 0);
				Command ok = new Command("Ok", Command.OK, 1);
				Command back = new Command("Cancel", Command.OK, 0);
				textBox.addCommand(ok);
				textBox.addCommand(back);
				textBox.setCommandListener(new EditListener(this, e));
				app.getDisplay().setCurrent(textBox);
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Acts only on an empty name and uses the same chart-position rule as the fire path to show or
	 * hide the menu.
	 */
	public final void togglePanel(String s) {
			if(s.equals("")) {
				// Bring up the menu panel
				
						if(this.chart.getY() > this.getHeight()/2  && this.chart.getHeight() > 5) {
							form.setVisible(false);
							grid.setVisible(true);
							chart.setVisible(true);
							this.focus(grid);
							grid.scroll(1, 0);
							return;
							
						}else {
							form.setVisible(true);
							grid.setVisible(false);
							chart.setVisible(false);
							
							grid.scroll(-1, 0);							
							this.focus(form);
														
						}

			}

	}
	
	public final void handleBack(String commandName) {
		// Only an empty command name navigates back.
		if(commandName.equals("")) {
			app.back();
		}
	}
	
    public final void sizeChanged(int w, int h) {
            // The images are kept from construction, so only positions and the chart extent change
            // with the new size.
            super.sizeChanged(w, h);
            exitButton.setSize(this.exitImage.getWidth(), this.exitImage.getHeight());
			exitButton.setPosition(this.getWidth() - exitButton.getWidth() - this.getWidth()/25 + 2, this.getHeight() - exitButton.getHeight() - 2);
			menuButton.setSize(this.gridImage.getWidth(), this.gridImage.getHeight());
			menuButton.setPosition(0 + (this.getWidth()/25), (this.getHeight() - menuButton.getHeight()) - 3);
			Images.load("/res/scroll_up.png", Transitions.getConfig().display);
			this.chart.setScroll(true, 10, this.getHeight() - this.getHeight()/12 - Images.load((this.width > 350? "/res/images/grid_l" : "/res/images/grid") + ".png" , Transitions.getConfig().display).getHeight() - 10);

    }
		
	// Update the display	
    public final void paint(Graphics g) {
		// Children are painted after the superclass, so later calls draw on top, with the shared
		// overlay and sidebar last.
		super.paint(g);
	
		if(this.isVisible(null)) ((ChartView) null).paint(g);
		if(this.isVisible(grid)) grid.paint(g);
		
		if(this.isVisible(exitButton)) exitButton.paint(g);
		if(this.isVisible(menuButton)) menuButton.paint(g);
		if(this.isVisible(null)) ((Component) null).paint(g);
		if(this.isVisible(Transitions.overlay)) {
			Transitions.overlay.paint(g);
		}

		if(this.isVisible(Transitions.sidebar)) {
			Transitions.sidebar.paint(g);
		}
		
		
	} 
	
}
