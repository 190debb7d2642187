/*
 * Reads one structure from a CompressedStreamReader that can hold up to three optional parts in a
 * fixed order: a first section under tag 160, a list of sections under 161, and a last section
 * under 162. Any absent part stays null.
 */
package MelroLor;

import java.util.Vector;

class ContextFields 
{
    public FirstSection firstSection;
    public Vector<Section> sections;
    public LastSection lastSection;
    
    public ContextFields() {
        firstSection = null;
        sections = null;
        lastSection = null;
    }
    
    public void parse(CompressedStreamReader sr) {
        // Start the contextualFields item
        sr.beginStructure();
        
        // Tags are checked in this order only, so a part that appears out of order is not read by
        // these checks.
        if (sr.hasMore() && sr.peekTag() == 160) {
            firstSection = new FirstSection();
            firstSection.read(sr, 160);
        }
        
        if (sr.hasMore() && sr.peekTag() == 161) {
            sections = new Vector<Section>();
            Section.readList(sr, 161, sections);
        }
        
        if (sr.hasMore() && sr.peekTag() == 162) {
            lastSection = new LastSection();
            lastSection.read(sr, 162);
        }
        
        // End the contextualFields item
        sr.endStructure();
    }
}
