/*
 * Holds other change records, including nested lists, in the order they were added, and answers
 * each query by asking its components. HierarchalObservable builds one with its own entry first
 * and then one per observed child, so every query recurses through the whole tree of changes.
 */
package ca.syberia.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class HierarchalObservableChangedList extends HierarchalObservableChanged
{
    private List components;
    
    public HierarchalObservableChangedList(){
        super(); 
        // Marks this node as a branch rather than a single entry, using the field inherited from
        // the base class.
        leaf = false;
        components = new ArrayList();
    }
		
    /**
     * Returns true as soon as any component reports the observable as changed; an empty list
     * yields false.
     */
    public boolean hasChanged(HierarchalObservable aHierarchalObservable){
        Iterator i = getComponents();
        while(i.hasNext()){
            HierarchalObservableChanged nextObj = (HierarchalObservableChanged) i.next();
            if(nextObj.hasChanged(aHierarchalObservable)){
                return true;
            }
        }
        return false;
    }
	
    /**
     * Unions the class sets of all components, so a class reported by several entries appears only
     * once.
     */
    public Set getChangedClasses() {
        HashSet classes = new HashSet();
        Iterator i = getComponents();
        while (i.hasNext()) {
            HierarchalObservableChanged nextObj = (HierarchalObservableChanged) i.next();
            Set changedClasses = nextObj.getChangedClasses();
            classes.addAll(changedClasses);
        }
        return classes;
    }
    
    /**
     * Check if there was ever a change in an object whose class is not 
     * part of the provided list.
     */
    public boolean hasClassChangedOtherThan(Class[] ignoreClasses)
    {
        // With changed classes {A, B} and ignore list [A], the loop reaches B and returns true;
        // with ignore list [A, B], or with no changes at all, it finds nothing and returns false.
        List ignoreList = Arrays.asList(ignoreClasses);
        Iterator curClass = getChangedClasses().iterator();
        boolean foundClass = false;
        while (curClass.hasNext()) {
            Class changedClass = (Class) curClass.next();
            if (!ignoreList.contains(changedClass)) {
                foundClass = true;
                break;
            }
        }
        return foundClass;
    }

    /**
     * Check if there was ever a change in an object of this class.
     */
    public boolean hasClassChanged(Class aClass) 
    {
        Iterator i = getComponents();
        while (i.hasNext()) {
            HierarchalObservableChanged nextObj = (HierarchalObservableChanged) i.next();
            if(nextObj.hasClassChanged(aClass)){
                return true;
            }
        }
        return false;
    }
	
    public boolean contains(HierarchalObservable aHierarchalObservable){
        Iterator i = getComponents();
        while(i.hasNext()){
            HierarchalObservableChanged nextObj = (HierarchalObservableChanged) i.next();
            if(nextObj.contains(aHierarchalObservable)){
                return true;
            }
        }
        return false;
    }
	
    /**
     * Works like contains, but matches by class across every nested component.
     */
    public boolean containsClass(Class aClass){
        Iterator i = getComponents();
        while(i.hasNext()){
            HierarchalObservableChanged nextObj = (HierarchalObservableChanged) i.next();
            if(nextObj.containsClass(aClass)){
                return true;
            }
        }
        return false;
    }
    
    public Iterator getComponents(){
        return components.iterator();
    }

    public void addComponent(HierarchalObservableChanged component) throws NoSuchElementException{
        components.add(component);
    }

    public void removeComponent(HierarchalObservableChanged component) throws NoSuchElementException{
        // Removes only the first component equal to the argument, so a record that was added twice
        // stays in the list once.
        components.remove(component);
    }
}
