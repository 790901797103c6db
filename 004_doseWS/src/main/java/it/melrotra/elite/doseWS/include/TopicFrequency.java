/*
 * A mutable pair of a topic URI and its occurrence count, ordered by TopicFrequencyComparator.
 */
package it.melrotra.elite.doseWS.include;

public class TopicFrequency {
    private String topicURI;
    private int topicFrequency;
    
    public TopicFrequency(String topicURI, int topicFrequency) {
        this.topicURI = topicURI;
        this.topicFrequency = topicFrequency;
    }
    
    public int getFrequency() {
        return this.topicFrequency;
    }
    
    public String getTopicURI() {
        return this.topicURI;
    }
    
    public void setFrequency(int freq) {
        this.topicFrequency = freq;
    }
    
    public void setTopicURI(String uri) {
        this.topicURI = uri;
    }
}
