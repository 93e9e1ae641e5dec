/*
 * A background thread that submits a page. It fills input values into a data template, posts it to
 * the page URL, and parses the reply as "url|key=value,…" into upload fields. It then sends the
 * page photo, or a default image, as a multipart upload and shows the reply. The page is marked
 * busy for the duration.
 */
package unnamed;

import java.util.Hashtable;

final class PostThread extends Thread {

	private final Screen page;
	private final String postData;

	PostThread(Screen page, String postData) {
		this.page = page;
		this.postData = postData;
	}

	public final void run() {
		page.setBusy(true);
		String data = postData;
		
		// Substitute the values of the named input fields into the data
		for(int i = 0; i < page.components.size(); i++) {
			// Each occurrence of a field's non-empty name in the data is replaced by its value, so
			// "name=NAME" with NAME holding "Ann" becomes "name=Ann". Edit fields are cleared
			// after use; input fields keep their values.
			if((page.components.elementAt(i) instanceof EditField 
				|| page.components.elementAt(i) instanceof InputField)
			&& data.indexOf(((Component)page.components.elementAt(i)).getName()) >= 0 
			&& (((Component)page.components.elementAt(i)).getName().length() > 0) ) {
				data = Strings.replace(data, ((Component)page.components.elementAt(i)).getName(), ((Component)page.components.elementAt(i)).getValue());
				if(page.components.elementAt(i) instanceof EditField)
					 ((Component)page.components.elementAt(i)).setValue("");
			}
		} 
			
		String s = page.post(data, page.url);
		String key = "";
		Hashtable fields = new Hashtable();
		try {
			// A pair without "=" throws here; the message is shown and the pairs parsed so far are
			// kept.
			if(s.indexOf("|") >= 0)
				key = s.substring(s.indexOf("|") + 1);
			else
				key = "";
			String[] keys = Strings.split(key, ",");
			for(int i = 0; i < keys.length; i++) {
				String[] pair = Strings.split(keys[i],"=");
				fields.put(pair[0], pair[1]);
			}
		}catch(Exception e) {
			e.printStackTrace();
			App.app.showMessage("Sorry could not post info: " + e.getMessage());
		}
		
		// Uses the text before the bar only when the bar is past index 0; otherwise the whole
		// reply is taken as the URL.
		String url = (s.indexOf("|") > 0)? s.substring(0, s.indexOf("|")) : s;
		
		String id = Util.createId() + ".jpg";
		String type = "image/jpg";
		// With no photo, a default PNG is stored on the page and the file name and type switch to
		// png.
		if(Screen.getPhoto(page) == null) {
			// Add a default image
			Screen.setPhoto(page, Images.load("/res/images/noimage.png"));
			id = Util.createId() + ".png";
			type = "image/png";
		}
		
		try {
			MultipartUpload uploadLink = new MultipartUpload(url, fields, "filename", id, type, Screen.getPhoto(page));
			s =  uploadLink.send();
			App.app.showMessage(s);	
		}catch(Exception e) {
			page.setBusy(false);
			App.app.showMessage("Sorry. A problem occured while posting information. ");
			e.printStackTrace();		
		}
		
		page.setBusy(false);
		
	}
	
	

}
