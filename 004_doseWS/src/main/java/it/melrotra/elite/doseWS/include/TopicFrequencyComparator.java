/*
 * Orders TopicFrequency objects by their frequency only; the ordering constant sets the direction.
 */
package it.melrotra.elite.doseWS.include;

import java.util.Comparator;

public class TopicFrequencyComparator implements Comparator {
    public static final int ASC = 1; 
    public static final int DESC = -1;
    
    private int ordering = ASC;
    
    /**
     * @param ordering - The int value is used to determine ascending or descending
     * order.
     */
    public TopicFrequencyComparator(int ordering) {
        this.ordering = ordering;
    }
    
    /**
     * A greater frequency returns ordering, so ASC sorts in increasing order and DESC in
     * decreasing order; equal frequencies give 0.
     */
    public int compare(Object obj0, Object obj1) {
        int freq0 = ((TopicFrequency)obj0).getFrequency();
        int freq1 = ((TopicFrequency)obj1).getFrequency();
        if (freq0 > freq1) {
            return ordering;
        }
        if (freq0 < freq1) {
            return -1*ordering;
        }
        return 0;
    }
}
