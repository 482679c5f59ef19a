package com.britevio.shared.pg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>this class represents a container that consists of different lists with PowerGroupItems with an
 * individual permission
 * 
 * <p>it also manages some basic actions on this container's lists (adding, removing and getting)
 */

public class PowerGroupItemContainer {

    /**
     * All four maps are LinkedHashMaps, so iteration follows first insertion order; each item is
     * stored as both key and value.
     */
    Map<PGItem,Object> m_filterItems;
    Map<PGItem,Object> m_exclusiveItems;
    Map<PGItem,Object> m_plusItems;
    Map<PGItem,Object> m_minusItems;

    public PowerGroupItemContainer() {
        m_filterItems    = new LinkedHashMap<PGItem, Object>();
        m_exclusiveItems = new LinkedHashMap<PGItem, Object>();
        m_plusItems      = new LinkedHashMap<PGItem, Object>();
        m_minusItems     = new LinkedHashMap<PGItem, Object>();
    }

    /**
     * adds a new PowerGroupItem
     * @param item the PowerGroupItem, that should be added to this container
     */
    public void add( PGItem item ) {
        // The flag picks the one map the item goes into. Adding an equal item again keeps its
        // first position. An unknown flag is silently ignored, and a null item throws.
        switch ( item.getPermFlag() ) {
            case EXCLUSIVE:
                m_exclusiveItems.put( item, item );
                break;
            case ENFORCE:
                m_plusItems.put( item, item );
                break;
            case RESTRICT:
                m_minusItems.put( item, item );
                break;
            case FILTER:
                m_filterItems.put( item, item );
                break;
            default:        // TODO: add exception if permFlag is unknown
                break;
        }
    }
    
    /**
     * removes an existing PowerGroupItem out of this container
     * @param item the PowerGroupItem, that should be removed at this containe
     * @return the flag, if the item has been removed out of this container (true) or not (false)
     */
    public boolean remove( PGItem item ) {
        boolean removed = false;    // the flag, that should be returned to the caller of this method
        
        // The item is looked up only in the map for its current flag, so it must carry the same
        // flag it had when added. Otherwise this returns false and the entry stays.
        switch ( item.getPermFlag() ) {
            case EXCLUSIVE:
                removed = m_exclusiveItems.remove( item ) != null;
                break;
            case ENFORCE:
                removed = m_plusItems.remove( item ) != null;
                break;
            case RESTRICT:
                removed = m_minusItems.remove( item ) != null;
                break;
            case FILTER:
                removed = m_filterItems.remove( item ) != null;
                break;
            default:        // TODO: add exception if permFlag is unknown
                break;
        }
        
        return removed;
    }

    /**
     * returns the total size/number of ITEMS with permissions, that are stored in this container
     * @return total size/number of items in this container
     */
    public int getTotalSize() {
        int count = 0;
        count += m_filterItems.size();
        count += m_exclusiveItems.size();
        count += m_plusItems.size();
        count += m_minusItems.size();
        return count;
    }

    /**
     * returns a Map with all items that have a FILTER permission in this container
     */
    public Map<PGItem,Object> getFilterItems() {
        // The live map is returned, so changes by the caller change this container and
        // getTotalSize().
        return m_filterItems;
    }

    /**
     * returns a Map with all items that have a EXCLUSIVE permission in this container
     */
    public Map<PGItem,Object> getExclusiveItems() {
        return m_exclusiveItems;
    }

    /**
     * returns a Map with all items that have a ENFORCE ( + ) permission in this container
     */
    public Map<PGItem,Object> getPlusItems() {
        return m_plusItems;
    }


    /**
     * returns a Map with all items that have a RESTRICT ( - ) permission in this container
     */
    public Map<PGItem,Object> getMinusItems() {
        return m_minusItems;
    }


}
