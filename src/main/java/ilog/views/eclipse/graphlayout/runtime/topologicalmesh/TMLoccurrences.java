package ilog.views.eclipse.graphlayout.runtime.topologicalmesh;

import ilog.views.eclipse.graphlayout.runtime.internalutil.ListOfIntegers;

import java.io.Serializable;

// coded as an array, each indice is the number of occurrences
final class TMLoccurrences implements Serializable {
    
    private int[] occurrences= null;
    
    // save values when incrementing or decrementing
    private ListOfIntegers savedValues; // for all
    private ListOfIntegers touchedIndices; // indices whose value has been saved
    
    TMLoccurrences (int nodeCount){
	occurrences = new int[nodeCount];
	savedValues = new ListOfIntegers(nodeCount);
	touchedIndices= new ListOfIntegers(nodeCount);
    }
    
    // number of extra occurrences (beyond two per index)
    final int getExcessOccurrences(){
	int excessOccurrences=0;
	for ( int i=0; i< occurrences.length ; i++ ){
	    if (occurrences[i] > 2)
		excessOccurrences += (occurrences[i] - 2);
	}
	return excessOccurrences;
    }
    
    final int getOccurrences(int i){
	return occurrences[i];
    }
    
    final void increment(int i){
	occurrences[i]++;
    }
    
    final void decrement(int i){
	occurrences[i]--;
    } 
    
    // save the current number of occurrences before changing it
    final void incrementTracked(int i){	
	if ( savedValues.get(i) == 0 ) { // no value saved yet for this i
	    savedValues.set(i, occurrences[i]);
	    touchedIndices.append(i);
	}
	increment(i);
    }
    
    final void decrementTracked(int i){
	// A saved value of 0 means "not saved". Only the first decrement is recorded, so rollback
	// restores the value from before it.
	if ( savedValues.get(i) == 0 ) { // no value saved yet for this i
	    savedValues.set(i, occurrences[i]);
	    touchedIndices.append(i);
	}
	decrement(i);
    }
    
    // restore the saved occurrences and clear the saved values
    final void rollback(){
	// Each saved slot is set back to 0, so the next round of tracking starts with nothing
	// recorded.
	for (int i=0; i < touchedIndices.length(); i++) {
	    occurrences[touchedIndices.get(i)] = savedValues.get(touchedIndices.get(i));
	    savedValues.set(touchedIndices.get(i), 0); // not touched any more
	    touchedIndices.set(i, 0);
	}
	touchedIndices.clear();
    }

    
}
