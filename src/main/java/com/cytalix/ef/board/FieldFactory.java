/*
 * Adds, changes and removes board fields and their element rows. Adding rejects a key that is
 * already present, inserts the field, then inserts each element tagged with the returned keyid.
 * Modifying updates the field and hands its elements to FieldElementFactory to be handled by mode.
 * Removing deletes the elements by keyid before the field row.
 */
package com.cytalix.ef.board;

import com.cytalix.ef.protocol.ConflictException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.store.dbstore.board.FieldCreator;
import com.cytalix.ef.store.dbstore.board.FieldElementCreator;
import com.cytalix.ef.store.dbstore.board.FieldStore;
import com.cytalix.ef.store.dbstore.board.SubContentsStore;

public class FieldFactory {
	public synchronized static void addField(BoardField field)throws ConflictException, CreateFailureException
	{
		//동일한 필드키의 존재여부 확인
		if(FieldStore.isExistField(field.getKey())){
			throw new ConflictException("Already same name's field exist !!");
		}
		
		int keyid = FieldCreator.addField(field);
		
		FieldElement[] elements = field.getElements();
		
		// Elements must be non-null here: modifyField and removeField check for null, but this
		// loop does not.
		for(int i=0 ; i<elements.length ; i++){
			elements[i].setKeyid(keyid);
			FieldElementCreator.addElement(elements[i]);
		}
	}
	
	public synchronized static void modifyField(BoardField field) throws CreateFailureException
	{
		SubContentsStore.isFieldExist(field.getKeyid());
		
		FieldCreator.modifyField(field);
		
		//수정된 elements를 삽입
		if(field.getElements() != null){
			FieldElementFactory.modifyElement(field.getElements());
		}
	}
	
	public synchronized static void removeField(BoardField field) throws CreateFailureException
	{
		SubContentsStore.isFieldExist(field.getKeyid());
		if(field.getElements() != null){
			FieldElementFactory.removeElements(field.getKeyid());
		}
		
		FieldCreator.removeField(field);
	}
}
