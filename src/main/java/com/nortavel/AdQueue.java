/*
 * Holds cached ads in a synchronized linked list with the newest at the head. add inserts at the
 * head unless an equal ad is already present, and poll takes from the head. countValid drops stale
 * entries while it counts the fresh ones.
 */
package com.nortavel;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdQueue {
	private final List<CachedAd> items = Collections
			.synchronizedList(new LinkedList<CachedAd>());

	public int countValid() {
		int validCount = 0;
		synchronized (this.items) {
			Iterator<CachedAd> it = this.items.iterator();
			while (it.hasNext()) {
				CachedAd cachedAd = it.next();
				// Stale ads are removed through the iterator while the list lock is held.
				if (!cachedAd.isFresh()){
					it.remove();
				} else{
					validCount++;
				}
			}
		}
		return validCount;
	}

	public void add(CachedAd ad) {
		if (this.items.contains(ad)){
			return;
		}
		synchronized (this.items) {
			this.items.add(0, ad);
		}
	}

	public CachedAd poll() {
		synchronized (this.items) {
			if (this.items.isEmpty()){
				return null;
			}
			return this.items.remove(0);
		}
	}
}
