/*
 * Fills a DetailPage from a background thread. It lays out the header, ad banner and scrolling
 * text area, then sets the body text, downloading it first when the body is a space-free URL. It
 * can then load an ad banner image and move the text area below it, and finally rebuild the page's
 * options menu to suit the item type and category. All shared state lives on the page: its header
 * item, banner, scroll pane, text view, menuContent, optionsMenu and the action-menu flag. Waiting
 * and loading flags are raised around each slow step. A failure in the text or banner stage is
 * logged and both flags are cleared, so the menu stages still run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class DetailLoader extends Thread {

    /**
     * Only stores the arguments. Nothing is read from the page until run executes on the new
     * thread.
     */
    DetailLoader(DetailPage page, String headerText, String body, String widget, int type, String location, String category) {
        this.page = page;
        this.headerText = headerText;
        this.body = body;
        this.widget = widget;
        this.type = type;
        this.location = location;
        this.category = category;
    }

    public final void run() {
        try {
            DetailPage.getHeaderItem(page).setText(headerText);
            Image image = DetailPage.getHeaderItem(page).getImage();
            // Header height is the wrapped text height plus one spare font line. For example, text
            // height 36 and font height 12 give 48.
            DetailPage.getHeaderItem(page).setSize(DetailPage.getHeaderItem(page).getWidth(), DetailPage.getHeaderItem(page).getTextHeight() + DetailPage.getHeaderItem(page).getFont().getHeight());
            // A tall header image wins, with 10 pixels of margin. For example, a 50-pixel image
            // gives 60, which replaces 48.
            if (image != null && (image.getHeight() + 10) > DetailPage.getHeaderItem(page).getHeight()) DetailPage.getHeaderItem(page).setSize(DetailPage.getHeaderItem(page).getWidth(), image.getHeight() + 10);
            // The banner sits one pixel below the header's bottom edge. Its height is not set yet,
            // so the text area can start directly under the header.
            DetailPage.getAdBanner(page).setPosition(0, 1 + (DetailPage.getHeaderItem(page).getY() + DetailPage.getHeaderItem(page).getHeight()));
            DetailPage.getScrollPane(page).setContent(DetailPage.getTextView(page));
            // Height runs from the header's bottom to the footer's top, plus one text line, so the
            // last line reaches into the footer. For example, header bottom 60, footer y 300 and
            // font 12 give 252.
            DetailPage.getScrollPane(page).setSize(DetailPage.getHeaderItem(page).getWidth(), (page.footer.getY() - (DetailPage.getHeaderItem(page).getY() + DetailPage.getHeaderItem(page).getHeight())) + DetailPage.getTextView(page).getFont().getHeight());
            DetailPage.getScrollPane(page).setPosition(DetailPage.getHeaderItem(page).getX(), DetailPage.getHeaderItem(page).getY() + DetailPage.getHeaderItem(page).getHeight());
            // The waiting state covers only the possible download; loading then covers the ad
            // fetch.
            page.setWaiting(true);
            // A body without spaces that looks like a URL is downloaded and shown as text.
            String s = Strings.isUrl(body) && body.indexOf(" ") == -1 ? Strings.clean(new HttpClient(App.transitions).fetch(body)) : body;
            // Null, or empty text from a failed or blank download, shows the placeholder "..."
            // instead.
            if (s == null || s.equals("")) s = "...";
            DetailPage.getTextView(page).setText(s);
            page.setWaiting(false);
            page.setLoading(true);
            // Pages whose widget is "Add" or "Category" get no banner, so the text area keeps its
            // full height.
            if (!widget.equals("Add") && !widget.equals("Category")) {
                DetailPage.getAdBanner(page).setLink((new StringBuffer()).append("http://ads.example:8080/ad?type=redirect&widget=").append(widget).toString());
                // The requested banner height scales with the screen. For example, a 320-pixel
                // screen asks for 320/16 + 20 = 40.
                DetailPage.getAdBanner(page).setImage(ImageLoader.load((new StringBuffer()).append("http://ads.example:8080/ad?type=get&widget=").append(widget).append("&category=textpage&height=").append(page.screenHeight() / 16 + 20).toString(), false));
                if (DetailPage.getAdBanner(page).getImage() != null) {
                    // The banner is one pixel wider than the screen, with 4 pixels added below the
                    // image. An image under 2 pixels tall gets height minus one instead, so a
                    // 1-pixel image yields 0 and the next test leaves the layout alone.
                    DetailPage.getAdBanner(page).setSize(1 + page.screenWidth(), DetailPage.getAdBanner(page).getImage().getHeight() + (DetailPage.getAdBanner(page).getImage().getHeight() < 2 ? -1 : 4));
                    if (DetailPage.getAdBanner(page).getHeight() > 0) {
                        // The text area shrinks by the banner height and moves down to the
                        // banner's bottom, so its bottom edge stays where it was.
                        DetailPage.getScrollPane(page).setSize(DetailPage.getScrollPane(page).getWidth(), DetailPage.getScrollPane(page).getHeight() - DetailPage.getAdBanner(page).getHeight());
                        DetailPage.getScrollPane(page).setPosition(DetailPage.getScrollPane(page).getX(), DetailPage.getAdBanner(page).getY() + DetailPage.getAdBanner(page).getHeight());
                    }
                }
            }
            page.setLoading(false);
        }
        catch (Exception e) {
            Event.log(e.toString());
            page.setWaiting(false);
            page.setLoading(false);
        }
        // Builds the default Open/Share menu only when the page does not already hold an options
        // menu.
        if (!page.contains(page.optionsMenu)) try {
            Vector items = new Vector();
            MenuItem openItem = new MenuItem();
            MenuItem shareItem = new MenuItem();
            openItem.setLabel("Open");
            openItem.setIcon("/res/ic_menu_view.png");
            shareItem.setLabel("Share");
            shareItem.setIcon("/res/ic_menu_share.png");
            items.addElement(openItem);
            items.addElement(shareItem);
            // The empty menu body is a little wider than the screen and starts at the screen's
            // bottom edge.
            page.menuContent = new ChartView("cont1", new String[0], new Widget[0]);
            page.menuContent.setVisible(true);
            page.menuContent.setContentSize(page.screenWidth() + 5, page.screenHeight());
            page.menuContent.setContentPosition(0, page.screenHeight());
            page.menuContent.setVisible(true);
            page.optionsMenu = new ChartView("Options", new String[] {
                "", ""
            }, new Widget[] {
                new Widget("c4"), page.menuContent
            });
            // The second argument is twice the footer height minus 2, plus 2 in portrait, minus
            // screenHeight/200 on screens taller than 300. For example, a 240x320 portrait screen
            // with a 20-pixel footer gives 40 - 2 + 2 - 1 = 39.
            page.setMenuItems(items, ((page.footer.getHeight() << 1) - 2 + (page.screenWidth() > page.screenHeight() ? 0 : 2)) - (page.screenHeight() > 300 ? page.screenHeight() / 200 : 0));
            page.optionsMenu.setPosition(0, 0);
            page.add(page.optionsMenu);
            page.optionsMenu.setVisible(false);
            page.optionsMenu.setActive(false);
        }
        catch (Exception e) {
            Event.log(e.toString());
        }
        // An action menu left by an earlier run is swapped back to the default Open/Share menu.
        // The flag is cleared first so the next stage can set it again.
        if (DetailPage.hasActionMenu(page)) {
            DetailPage.setHasActionMenu(page, false);
            try {
                if (page.contains(page.optionsMenu)) page.remove(page.optionsMenu);
                Vector items = new Vector();
                MenuItem openItem = new MenuItem();
                MenuItem shareItem = new MenuItem();
                openItem.setLabel("Open");
                openItem.setIcon("/res/ic_menu_view.png");
                shareItem.setLabel("Share");
                shareItem.setIcon("/res/ic_menu_share.png");
                items.addElement(openItem);
                items.addElement(shareItem);
                page.menuContent = new ChartView("cont1", new String[0], new Widget[0]);
                page.menuContent.setVisible(true);
                page.menuContent.setContentSize(page.screenWidth() + 5, page.screenHeight());
                page.menuContent.setContentPosition(0, page.screenHeight());
                page.menuContent.setVisible(true);
                page.optionsMenu = new ChartView("Options", new String[] {
                    "", ""
                }, new Widget[] {
                    new Widget("c4"), page.menuContent
                });
                // This menu is not added to the page here; it is added after the type-specific
                // stage.
                page.setMenuItems(items, ((page.footer.getHeight() << 1) - 2 + (page.screenWidth() > page.screenHeight() ? 0 : 2)) - (page.screenHeight() > 300 ? page.screenHeight() / 200 : 0));
            }
            catch (Exception e) {
                Event.log(e.toString());
            }
        }
        // Add, portfolio, map, Twitter and fantasy types, or any location containing a comma, get
        // an action menu. The flag makes a later run on this page reset it.
        if (type == DetailPage.TYPE_ADD || type == DetailPage.TYPE_PORTFOLIO || type == DetailPage.TYPE_MAP || type == DetailPage.TYPE_TWITTER || type == DetailPage.TYPE_FANTASY || location.indexOf(",") >= 0) {
            DetailPage.setHasActionMenu(page, true);
            try {
                if (page.contains(page.optionsMenu)) page.remove(page.optionsMenu);
                Vector items = new Vector();
                MenuItem firstItem = new MenuItem();
                MenuItem secondItem = new MenuItem();
                // Twitter items end up as Favourite, Share, Retweet, Reply, because the two extra
                // items are added before firstItem and secondItem.
                if (type == DetailPage.TYPE_TWITTER) {
                    MenuItem favouriteItem = new MenuItem();
                    MenuItem extraShareItem = new MenuItem();
                    firstItem.setLabel("Retweet");
                    firstItem.setIcon("/res/ic_menu_refresh.png");
                    secondItem.setLabel("Reply");
                    secondItem.setIcon("/res/ic_menu_refresh.png");
                    favouriteItem.setLabel("Favourite");
                    favouriteItem.setIcon("/res/ic_menu_add.png");
                    extraShareItem.setLabel("Share");
                    extraShareItem.setIcon("/res/ic_menu_share.png");
                    items.addElement(favouriteItem);
                    items.addElement(extraShareItem);
                } else {
                    // The first match wins, in this order: TYPE_ADD gives "Add"; a category
                    // containing "Portfolio" gives "Remove"; TYPE_PORTFOLIO gives "Add to
                    // Portfolio"; "Fantasy" in the category gives "Remove"; TYPE_FANTASY gives
                    // "Add to Fantasy"; TYPE_APPLY gives "Apply" (reached only with a comma in the
                    // location); map or comma gives "Map"; anything else gives "Open". For
                    // example, TYPE_PORTFOLIO with category "My Portfolio" gives "Remove".
                    firstItem.setLabel(type == DetailPage.TYPE_ADD ? "Add" : category.indexOf("Portfolio") >= 0 ? "Remove" : type == DetailPage.TYPE_PORTFOLIO ? "Add to Portfolio" : category.indexOf("Fantasy") >= 0 ? "Remove" : type != DetailPage.TYPE_FANTASY ? type != DetailPage.TYPE_APPLY ? type == DetailPage.TYPE_MAP || location.indexOf(",") >= 0 ? "Map" : "Open" : "Apply" : "Add to Fantasy");
                    // The icon tests the category suffix, not containment. It is a remove icon for
                    // categories ending in "Portfolio" or "Fantasy", an add icon for add,
                    // portfolio or fantasy types, and a view icon otherwise.
                    firstItem.setIcon(type == DetailPage.TYPE_ADD ? "/res/ic_menu_add.png" : category.endsWith("Portfolio") || category.endsWith("Fantasy") ? "/res/ic_menu_close_clear_cancel.png" : type == DetailPage.TYPE_PORTFOLIO || type == DetailPage.TYPE_FANTASY ? "/res/ic_menu_add.png" : "/res/ic_menu_view.png");
                    secondItem.setLabel("Share");
                    secondItem.setIcon("/res/ic_menu_share.png");
                }
                items.addElement(firstItem);
                items.addElement(secondItem);
                page.menuContent = new ChartView("cont1", new String[0], new Widget[0]);
                page.menuContent.setVisible(true);
                page.menuContent.setContentSize(page.screenWidth() + 5, page.screenHeight());
                page.menuContent.setContentPosition(0, page.screenHeight());
                page.menuContent.setVisible(true);
                page.optionsMenu = new ChartView("Options", new String[] {
                    "", ""
                }, new Widget[] {
                    new Widget("c4"), page.menuContent
                });
                page.setMenuItems(items, ((page.footer.getHeight() << 1) - 2 + (page.screenWidth() > page.screenHeight() ? 0 : 2)) - (page.screenHeight() > 300 ? page.screenHeight() / 200 : 0));
            }
            catch (Exception e) {
                Event.log(e.toString());
            }
        }
        // Whichever menu was built last is pinned to the origin and attached.
        page.optionsMenu.setPosition(0, 0);
        page.add(page.optionsMenu);
        // For add, portfolio and fantasy items the menu opens at once with cell (1, 0) selected
        // and focused. Other types keep it hidden and inactive until the user opens it.
        if (type == DetailPage.TYPE_ADD || type == DetailPage.TYPE_PORTFOLIO || type == DetailPage.TYPE_FANTASY) {
            page.optionsMenu.setVisible(true);
            page.optionsMenu.select(1, 0);
            page.focus(page.optionsMenu);
        } else {
            page.optionsMenu.setVisible(false);
            page.optionsMenu.setActive(false);
        }
    }

    /**
     * Constructor arguments, read only by run.
     */
    private final DetailPage page;
    private final String headerText;
    private final String body;
    private final String widget;
    private final int type;
    private final String location;
    private final String category;
}
