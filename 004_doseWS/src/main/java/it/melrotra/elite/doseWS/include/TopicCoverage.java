package it.melrotra.elite.doseWS.include;

import java.util.Arrays;
import java.util.Vector;

public class TopicCoverage {
        
    private TopicFrequency[] topicsAndFrequencies =null;
        
    /**
     * @param sort - If true the input array will be sorted in order of increasing
     *  frequencies.
     */
    public TopicCoverage(TopicFrequency[] topicsAndFrequencies, boolean sort) {
       // Sorting happens on the caller's array before the copy, so the caller's array is reordered
       // too.
       if (sort) Arrays.sort(topicsAndFrequencies, 
                                  new TopicFrequencyComparator(TopicFrequencyComparator.ASC));
       this.topicsAndFrequencies = topicsAndFrequencies.clone();
    }
    
    /**
     * Order is kept as given. The low-coverage methods read from the front and so expect
     * increasing frequency.
     */
    public TopicCoverage(TopicFrequency[] topicsAndFrequencies) {
       this.topicsAndFrequencies = topicsAndFrequencies.clone();
    }
    
    /**
     * 
     *  @param topics - you can feed the constructor directly passing a
     *                  Vector with instances of TopicFrequency objects.
     *  @throws ClassCastException if the vector is not composed only by TopicFrequency
     *           objects.
     */
    public TopicCoverage(Vector topics) {
       topics.trimToSize();
       this.topicsAndFrequencies = new TopicFrequency[topics.size()];
       for (int i=0;i < topics.size();i++) { 
            this.topicsAndFrequencies[i] = (TopicFrequency)topics.elementAt(i);
        }
    }
    
    
    /**
     * Compute the mean number of occurences of topics
     * @return the mean.
     */
    public double coverageMean() {
        int sum = 0;
        for (int i=0;i < topicsAndFrequencies.length;i++) {
            sum += topicsAndFrequencies[i].getFrequency();           
        }
        // An empty array gives 0/0, which is NaN.
        return (double)sum/(double)topicsAndFrequencies.length;
    }
    
    /** 
     * Compute the variance of the number of occurences of topics
     * @return variance.
     */
    public double coverageVariance() {
        double mean = coverageMean();
        double variance = 0;
        for (int i=0;i < topicsAndFrequencies.length;i++) {
            double currentFrequency = (double)topicsAndFrequencies[i].getFrequency();
            double error = currentFrequency-mean;
            variance += (error*error);
        }        
        // Sample variance divides by n-1, so a single topic gives 0/0, which is NaN.
        return variance/((double)(topicsAndFrequencies.length-1));
    }
    
    public String[] getLowCoveredConcepts() {
        // Takes the first tenth, rounded down: 25 topics give 2, and fewer than 10 give none.
        int tenPercent =topicsAndFrequencies.length/10;
        String[] lowcovered = new String[tenPercent];
        for (int i=0;i < tenPercent;i++) {
            lowcovered[i] = topicsAndFrequencies[i].getTopicURI();
        }
        return lowcovered;
    }
    
    public String[] getLowCoveredConceptsM() {
        Vector lowcovered = new Vector();
        // compute mean frequency
        double mean = coverageMean();
        double sigma = Math.sqrt(coverageVariance());
        
        // search for crepuscolar topics
        if (3*sigma > mean/2.0) {
            // it means that topic variance among topic frequency is very high...
            // we have a long tail.
            int frequency = 0;
            int i =0;
            // Topics below mean-σ are taken; the loop stops at the first one at or above it,
            // which is not. Example: threshold 6 with 1, 3, 7, 9 gives 1, 3.
            do {
                frequency = topicsAndFrequencies[i].getFrequency();
                if (frequency < (mean-sigma))
                    lowcovered.add(topicsAndFrequencies[i].getTopicURI());
                i++;
            } while (i < topicsAndFrequencies.length && frequency < (mean-sigma));
        }
        // assuming 0 mean normal distribution P(x<mean-3sigma) = 0.00135
        // should be very low...
        return (String[])lowcovered.toArray(new String[0]);
    }
}
