/*
 * A named reference item with a drawable image, looked up by name among the app's resources. The
 * Context comes from vdata.dbprovider at construction, so the provider must exist before any
 * instance is made.
 */
package com.jaltenia.money.BaseObjects;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jaltenia.money.variables.vdata;

public class BaseGuideObject extends BaseObject {

	protected String name;
	protected String imageName;
	
	protected Drawable image;
	
	protected Context context;
	
	public BaseGuideObject() {
		super();
		name = "";
		imageName = "";
		
		image = null;
		context = vdata.dbprovider.getContext();
	}

	public String getName() {
		return name;
	}
	
	public String getImageName() {
		String str = imageName;
		if (str.length() == 3)
			str = "i" + imageName;
		
		return str;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public void setImageName(String value) {
		String str = value;
		// A 4-character name loses its first character ("i012" is stored as "012"). The getters
		// add "i" back to 3-character names, and clearing image drops the cached drawable.
		if (str.length() == 4)
			str = str.substring(1);
			
		imageName = str;
		
		image = null;
	}
	
	public Drawable getImage() {
		String str = imageName;
		if (str.length() == 3)
			str = "i" + imageName;
		
		// A found drawable is cached. A missing resource (id 0) leaves image null, so the lookup
		// repeats on every call.
		if (image == null) {
			int imgID = context.getResources().getIdentifier(str, "drawable", "com.jaltenia.money");
			if (imgID != 0)
				image = context.getResources().getDrawable(imgID);
		}
		
		return image;
	}
	
	public int getImageRes() {
		String str = imageName;
		if (str.length() == 3)
			str = "i" + imageName;
		
		int imgID = context.getResources().getIdentifier(str, "drawable", "com.jaltenia.money");
		// Reports a missing resource as -1 instead of 0.
		if (imgID == 0)
			return -1;
		else
			return imgID;
	}
	
}
