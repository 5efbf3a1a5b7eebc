/*
 * Keeps two record stores named from the given prefix: one whose record 1 holds the settings, and
 * one holding a record per puzzle whose id is the puzzle id. The constructor pads both with empty
 * records so those ids exist, and saveGrid pads again if needed. The recall methods return null
 * when the id is past the record count, on error, or when the record is empty. Every RMS failure
 * is printed and swallowed.
 */
package ui;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RMSGridStates
{
	private RecordStore gridStore = null;
	private RecordStore globalStore = null;
	
    public RMSGridStates(String name, int nGrids)
	{
        try
        {
			int nRecords = 0;
    		// If opening this store throws, the outer catch also skips the grid store, leaving
    		// both null; every method then returns early.
    		globalStore = RecordStore.openRecordStore(name+"globals", true);
    		try
    		{
    			nRecords = globalStore.getNumRecords();
    		} catch (RecordStoreNotOpenException rsne){
    			System.out.println (rsne);
    			rsne.printStackTrace ();
    		}
    		try
    		{
				if (nRecords < 1) globalStore.addRecord (null,0,0);
			} catch (RecordStoreException rse){
				System.out.println (rse);
				rse.printStackTrace ();
			}
        	
    		nRecords = 0;
    		gridStore = RecordStore.openRecordStore(name+"xgrids", true);
    		try
    		{
    			nRecords = gridStore.getNumRecords();
    		} catch (RecordStoreNotOpenException rsne){
    			System.out.println (rsne);
    			rsne.printStackTrace ();
    		}
    		try
    		{
    			// Record ids are handed out in sequence, so with 2 existing records and 5 grids
    			// this adds three, giving ids 1 to 5.
    			if (nRecords < nGrids)
    			{
        			int i, len = nGrids - nRecords;
        			for	(i=0; i<len; i++)
        			{
        				gridStore.addRecord (null,0,0);
        			}
    			}
			} catch (RecordStoreException rse){
				System.out.println (rse);
				rse.printStackTrace ();
			}
        } catch (RecordStoreException rse){
			System.out.println (rse);
			rse.printStackTrace ();
		}
	}

    
	public void	saveGlobals(byte [] bytes)
	{
		int nRecords = 0;
		if (globalStore == null) return;	// the store could not be opened
		try
		{
			nRecords = globalStore.getNumRecords();
		} catch (RecordStoreNotOpenException rsne){
			System.out.println (rsne);
			rsne.printStackTrace ();
		}
		try
		{
			if (nRecords < 1)	globalStore.addRecord (null,0,0);
			// save the 1st record
			globalStore.setRecord(1, bytes, 0, bytes.length);
		} catch (RecordStoreException rse){
			System.out.println (rse);
			rse.printStackTrace ();
		}
	}


	public byte [] recallGlobals()
	{
		int nRecords = 0;
		byte [] bytes = null;
		if (globalStore == null) return bytes;	// the store could not be opened
		try
		{
			nRecords = globalStore.getNumRecords();
		} catch (RecordStoreNotOpenException rsne){
			System.out.println (rsne);
			rsne.printStackTrace ();
		}
		try
		{
			if (nRecords >= 1) bytes = globalStore.getRecord(1);
		} catch (RecordStoreException rse){
			System.out.println (rse);
			rse.printStackTrace ();
		}
		return bytes;
	}


	public void	saveGrid(int id, byte [] bytes)
	{
		int nRecords = 0;
		if (gridStore == null) return;	// the store could not be opened
		try
		{
			nRecords = gridStore.getNumRecords();
		} catch (RecordStoreNotOpenException rsne){
			System.out.println (rsne);
			rsne.printStackTrace ();
		}
		try
		{
			// Padding assumes the record count equals the highest id: with 3 records and id 5 it
			// adds records 4 and 5, then overwrites 5.
			if (nRecords < id)
			{
				int i;
				for	(i=nRecords; i<id; i++)
				{
					gridStore.addRecord (null,0,0);
				}
			}
			gridStore.setRecord(id, bytes, 0, bytes.length);
		} catch (RecordStoreException rse){
			System.out.println (rse);
			rse.printStackTrace ();
		}
	}

	
	public byte [] recallGrid(int id)
	{
		int nRecords = 0;
		byte [] bytes = null;
		if (gridStore == null) return bytes;	// the store could not be opened
		try
		{
			nRecords = gridStore.getNumRecords();
		} catch (RecordStoreNotOpenException rsne){
			System.out.println (rsne);
			rsne.printStackTrace ();
		}
		try
		{
			// getRecord returns null for a record still holding zero bytes, which the callers
			// treat as no saved grid.
			if (nRecords >= id)
				bytes = gridStore.getRecord(id);
		} catch (RecordStoreException rse){
			System.out.println (rse);
			rse.printStackTrace ();
		}
		return bytes;
	}
}
