/*
 * A lazily created, process-wide holder whose public store list is shared by any code that calls
 * getInstance.
 */
package no.jalrobex.gsport.utilities;

import java.util.List;

import no.jalrobex.gsport.domain.Store;

public class DataStorage {
	private static DataStorage sInstance;
	
	public List<Store> stores;
	
	private DataStorage() {
	}
	
	public static DataStorage getInstance() {
		if(sInstance == null) {
			sInstance = new DataStorage();
		}
		
		return sInstance;
	}
}
