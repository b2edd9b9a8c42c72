package ca.syberia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable hierarchy with active observer control that only create a HierarchalObservableChanged
 * to links that were changed and disposes them if not needed and inform the 
 * ones that were changed.
 * Subclasses can redefine the methods setActiveObserver and localUpdate.
 * The methods setActiveObserver and localUpdate are invoked during the notification process
 * and during the creation and removal of HierarchalObservableChanged objects.
 * The notifyObservers() and notifyObservers(Object o) methods should never be invoked within these 2 methods.
 */
public class HierarchalObservable extends Observable implements Observer {

    /**
     * While false, a change from an observed child is only flagged in receivedChangeNotify and is
     * not forwarded at once.
     */
    private boolean activeObserver = true;
    private boolean receivedChangeNotify = false;
    /**
     * There is no duplicate check: adding a child twice lists it twice, but Observable registers
     * this observer only once.
     */
    private List observedObjects = new ArrayList();
    private HierarchalObservableChanged hierarchalObservableChanged;

    /** Active observers are informed of change. By default observers are active.
        Subclasses can override this method and implement their own policy.
     */
    public void setActiveObserver(boolean active){
        activeObserver = active;
    }
	
	public void observeHierarchalObservable(HierarchalObservable object){
	    if(object!=null){
			observedObjects.add(object);
			object.addObserver(this);
        }
	}
	
	public void unobserveHierarchalObservable(HierarchalObservable object){
	    if(object!=null){
			observedObjects.remove(object);
			object.deleteObserver(this);
	    }
	}
	
    /**
     * This object is inactive while its observers run, so child changes arriving meanwhile are
     * only flagged. The change record is disposed only after notification ends.
     */
    public void notifyThisObjectsObservers(){
        setActiveObserver(false);
        createAndSetHierarchalObservableChanged();
        notifyObservers();
        setActiveObserver(true);
        // dispose of the change record
        removeHierarchalObservableChanged();
    }
	
	/**
	 * To be invoked only from the object at the top of the hierarchy.
	 * Ensures that all HierarchalObservable of the group know that they are the last updated object.
	 * Creating a HierarchalObservableChanged for every link is only removed at the end.
	 */
    public void notifyHierarchy(){
        // The whole tree is deactivated before any records exist, so no node forwards changes
        // mid-pass. Children are notified before their parent, and records are disposed only after
        // reactivation.
        setActiveHierarchy(false);
        createHierarchalObservableChangedHierarchy();
        notifyObserversHierarchy();
        setActiveHierarchy(true);
        removeHierarchalObservableChangedHierarchy();
    }
	
	private HierarchalObservableChanged createHierarchalObservableChangedHierarchy(){
        // A node with no children gets its own single entry. Otherwise it gets a list of its own
        // entry followed by each child's subtree record.
        if(observedObjects.size()==0){
            createAndSetHierarchalObservableChanged();
            return getHierarchalObservableChanged();
        }
        setHierarchalObservableChanged(new HierarchalObservableChangedList());
		getHierarchalObservableChanged().addComponent(createHierarchalObservableChanged());
		Iterator iter = getObserveredObjectsIterator();
		while(iter.hasNext()){
			HierarchalObservable obj = (HierarchalObservable)iter.next();
			getHierarchalObservableChanged().addComponent(obj.createHierarchalObservableChangedHierarchy());
		}
		return getHierarchalObservableChanged();
	}

	private void createAndSetHierarchalObservableChanged(){
		setHierarchalObservableChanged(createHierarchalObservableChanged());
	}
	
	private HierarchalObservableChanged createHierarchalObservableChanged(){
		// This must run before notifying, because Observable.notifyObservers clears the changed
		// flag.
		if(hasChanged()){
			return new HierarchalObservableChangedEntry(this);
		}else{
			return new HierarchalObservableChangedEmptyEntry(this);
		}
	}
	
	/**
	 * Wraps the child's incoming record together with this node's own record.
	 */
	private void createHierarchalObservableChangedAdding(HierarchalObservableChanged aChanged){
		HierarchalObservableChangedList aList = new HierarchalObservableChangedList();
		aList.addComponent(aChanged);
		aList.addComponent(createHierarchalObservableChanged());
		setHierarchalObservableChanged(aList);
	}
	
	private void removeHierarchalObservableChangedHierarchy(){
		Iterator iter = getObserveredObjectsIterator();
		while(iter.hasNext()){
			HierarchalObservable obj = (HierarchalObservable)iter.next();
			obj.removeHierarchalObservableChangedHierarchy();
		}
		removeHierarchalObservableChanged();
	}

	private void removeHierarchalObservableChanged(){
		if(getHierarchalObservableChanged()!=null){
			getHierarchalObservableChanged().dispose();
			setHierarchalObservableChanged(null);
		}
	}
	
	/**
	 * The child's record still belongs to the child, which disposes it itself, so it is skipped
	 * here.
	 */
	private void removeHierarchalObservableChangedExcept(HierarchalObservableChanged exemptChanged){
		HierarchalObservableChanged aChanged = getHierarchalObservableChanged();
		if(aChanged!=null){
	        Iterator i = aChanged.getComponents();
	        while(i.hasNext()){
	            HierarchalObservableChanged nextChanged = (HierarchalObservableChanged) i.next();
	            if(nextChanged!=exemptChanged)
					nextChanged.dispose();
	        }
			aChanged.dispose();
			setHierarchalObservableChanged(null);
		}
	}

	private void setActiveHierarchy(boolean active){
		Iterator iter = getObserveredObjectsIterator();
		while(iter.hasNext()){
			HierarchalObservable obj = (HierarchalObservable)iter.next();
			obj.setActiveHierarchy(active);
		}
		setActiveObserver(active);
	}
	
	private void notifyObserversHierarchy(){
		// We avoid concurent modification so that observeHierarchalObservable/unobserveHierarchalObservable
		// can be called from localUpdate during notification.
		List clonedList = new ArrayList(observedObjects);
		Iterator iter = clonedList.iterator();
		while(iter.hasNext()){
			HierarchalObservable obj = (HierarchalObservable)iter.next();
			obj.notifyObserversHierarchy();
		}
		notifyObservers();
	}
	
	public void notifyObservers(){
		// A change that arrived while inactive marks this object changed; otherwise Observable
		// would skip the notification.
		if(receivedChangeNotify){
			receivedChangeNotify = false;
			setChanged();
		}
		// Observers receive the current change record, which is null when none has been created.
		super.notifyObservers(getHierarchalObservableChanged());
	}
	
	public boolean isActiveObserver(){
		return activeObserver;
	}
	
	public void update(Observable o, Object arg){
		// localUpdate runs for every source, including plain Observables and while inactive.
		localUpdate(o, arg);
		if(!(o instanceof HierarchalObservable)){
			return;
		}else{
			if(isActiveObserver()){
				createHierarchalObservableChangedAdding((HierarchalObservableChanged)arg);
				// Observable ignores notifyObservers unless changed is set.
				setChanged();
				super.notifyObservers(getHierarchalObservableChanged());
				removeHierarchalObservableChangedExcept((HierarchalObservableChanged)arg);
			}else{
				// remember the change; setChanged() is applied on the next notifyObservers()
				receivedChangeNotify = true;
			}
		}
	}
		
	protected void localUpdate(Observable o, Object arg){
	}
		
	private void setHierarchalObservableChanged(HierarchalObservableChanged aHierarchalObservableChanged){
		hierarchalObservableChanged = aHierarchalObservableChanged;
	}
	
	private HierarchalObservableChanged getHierarchalObservableChanged(){
		return hierarchalObservableChanged;
	}
	
	private Iterator getObserveredObjectsIterator(){
		return observedObjects.iterator();
	}
	
}
