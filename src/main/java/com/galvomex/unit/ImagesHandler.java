/*
 * Merges four comma-separated picture lists of an order into one list, keeping their order and
 * dropping repeats.
 */
package com.galvomex.unit;

import com.galvomex.unit.net.RequestUrl;

import java.util.LinkedHashSet;

public class ImagesHandler {

	/**
	 * All pictures of an order as one comma-separated list: logo, product pictures, shown pictures
	 * and attachments, each once, with server paths made into full URLs.
	 */
	public static String GetOrderShowImages(String logo, String productImages, String showImgs, String attImages) {
		// LinkedHashSet keeps first-seen order and drops repeats. Entries are compared after the
		// host prefix is added, so "/a.jpg" and host+"/a.jpg" count as the same picture.
		LinkedHashSet<String> urls = new LinkedHashSet<String>();
		for (String list : new String[] { logo, productImages, showImgs, attImages }) {
			if (StringUnit.isNullOrEmpty(list))
				continue;
			for (String url : list.split(",")) {
				url = url.trim();
				if (url.length() > 0)
					urls.add(url.startsWith("/") ? RequestUrl.host + url : url);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String url : urls) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(url);
		}
		return sb.toString();
	}
}
