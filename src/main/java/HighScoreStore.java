/*
 * Keeps a five-place high score table in a record store named "Score", where record k+1 holds slot
 * k as an int score followed by a UTF name. The constructor writes the default table when
 * storeMissing reports the store cannot be opened. loadScores and insertScore read the records
 * back into the static arrays, which every instance shares. insertScore then places a new score in
 * descending order and rewrites all five records. Errors are printed or ignored, so the arrays
 * keep whatever they held before the failure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore {
	
	/**
	 * Slot 0 is the top place; these defaults stay in use until a load succeeds.
	 */
	static String  names[] ={"AAA","BBB","CCC","DDD","EEE"};
	static int[]    scores = {900,800,700,600,500};
	
	public HighScoreStore()
    {
        try
        {
            //If the score store doesn't exist yet, create it and save the default entries
            if(storeMissing())
            {
                RecordStore preferencesRS = RecordStore.openRecordStore("Score", true);

                // In a new store addRecord hands out ids from 1 upward, so slot i becomes record
                // i+1, the id the readers use.
                for(int i=0;i<names.length;i++){
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(scores[i]);
                    dos.writeUTF(names[i]);
                    byte[] b = baos.toByteArray();
                    preferencesRS.addRecord(b, 0, b.length);
                }
                 preferencesRS.closeRecordStore();
           }
        }
        catch (RecordStoreException e)
        {
          System.out.println("kkkk");
        }
        catch(IOException e) {
        	System.out.println("lllll");
        }
	
    }
	
	public void insertScore(int score,String name) {
	 try{
		   //Set up the record store
            RecordStore preferencesRS = RecordStore.openRecordStore("Score", false);

            //Read the stored entries into the score tables
        for(int k=0;k<5;k++)   {  
       // Record ids start at 1, so slot k is record k+1.
       byte[] record = preferencesRS.getRecord(k+1); 
          ByteArrayInputStream bais = new ByteArrayInputStream(record);
          DataInputStream dis = new DataInputStream(bais);
         
          scores[k] = dis.readInt(); 
          names[k] = dis.readUTF();
        }
          preferencesRS.closeRecordStore();
	 }   
          catch(Exception e) {}
	        
	        
	      try {
	        	
	        	// Finds the first slot whose score is not greater than the new one, so a tie goes
	        	// above the older equal entry; with 900,800,700,600,500 and a score of 750, index
	        	// stops at 2.
	        	int index=0;
	        	while(index<5) {
	        		if(scores[index]>score ) {
	        			 index++;
	        		}
	        		else
	        		   break;
	        	}
	        	// An index of 5 means the score beat no entry, so nothing is stored.
	        	if(index==5)
	        		return;
	        	else {
	        		// Shifting from the bottom up drops slot 4; for 750 at index 2 this gives
	        		// 900,800,750,700,600 after the next two lines.
	        		for(int k=4;k!=index;k--) {
	        			names[k] = names[k-1];
	        			scores[k] = scores[k-1];
	        		}
	        		names[index] = name;
	        		scores[index] = score;
	        
	        	RecordStore preferencesRS = RecordStore.openRecordStore("Score", false);
	        	for(int k=0;k<5;k++) {
	             ByteArrayOutputStream baos = new ByteArrayOutputStream();
	              DataOutputStream dos = new DataOutputStream(baos);
	                dos.writeInt(scores[k]);
	                dos.writeUTF(names[k]);
	                byte[] b = baos.toByteArray();
	                // setRecord overwrites the existing record in place, so the store keeps
	                // exactly its five ids.
	                preferencesRS.setRecord(k+1, b, 0, b.length);
	        	}
	                 preferencesRS.closeRecordStore();
	        }
	}
	  catch (RecordStoreException e)
	  {
		   System.out.println("error");
    }
	    catch(IOException e) {
		    System.out.println("hhhhhh");

	    }
	    catch(Exception e) {}

		
	}
	/**
	 * Any RecordStoreException on opening without create counts as missing, not just an absent
	 * store.
	 */
	public boolean storeMissing()
    {
    	try
        {
            //Attempt to open the database
            RecordStore preferencesRS = RecordStore.openRecordStore("Score", false);
            preferencesRS.closeRecordStore();

            //If it opened quietly, it is not missing
            return false;
        }
        catch (RecordStoreException e)
        {
            //If an exception was thrown, the store is most likely missing
            return true;
        }
    }
	
	public void loadScores()
	{
		try
        {
            //Set up the record store
            RecordStore preferencesRS = RecordStore.openRecordStore("Score", false);
            // Reads each record in id order, so record i fills slot i-1.
            for(int i=1;i<=preferencesRS.getNumRecords();i++){
            //Read each record into the score tables
            byte[] record = preferencesRS.getRecord(i);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            scores[i-1] = dis.readInt();
            names[i-1] = dis.readUTF();
            }
            preferencesRS.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            System.out.println(e.toString());
        }
        catch (IOException e)
        {
            System.out.println(e.toString());
        } 
        catch(Exception e) {}


       
	}
	
}
