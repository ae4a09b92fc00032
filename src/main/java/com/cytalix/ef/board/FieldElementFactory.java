/*
 * Maintains the element rows of a board field. modifyElement dispatches each element by its mode:
 * 1 inserts, 2 updates, 3 deletes, and any other mode is ignored. A CreateFailureException on one
 * element is logged so the rest still run, while addElement passes its call through without
 * catching.
 */
package com.cytalix.ef.board;

import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.board.FieldElementCreator;
import com.cytalix.ef.util.Logger;

public class FieldElementFactory {
	public static void addElement(FieldElement element)
	{
		FieldElementCreator.addElement(element);
	}
	
	public static void modifyElement(FieldElement[] elements) 
	{
		if(elements != null){
			for(int i=0; i<elements.length;i++){
				try {
					if(elements[i].getMode() == 1)	addElement(elements[i]);
					else if(elements[i].getMode() == 2) FieldElementCreator.modifyElement(elements[i]);
					else if(elements[i].getMode() == 3) removeElement(elements[i].getElementid());
					
				} catch (CreateFailureException cfe) {
					Logger.error(cfe,cfe.fillInStackTrace());
				}
			}
		}
	}

	public static void removeElement(int elementid)
	{
		try{
			FieldElementCreator.removeElement(elementid);
		}catch(CreateFailureException cfe){
			Logger.error(cfe,cfe.fillInStackTrace());
		}
	}

	public static void removeElements(int keyid)
	{
		try{
			FieldElementCreator.removeElements(keyid);
		}catch(CreateFailureException cfe){
			Logger.error(cfe,cfe.fillInStackTrace());
		}
	}
}
