/*
 * A pending reconnect for one swop id, with its seconds counted by InitSwop.
 */
package com.velrerix.lib.swop.down;

public class Reconect {
    public int id = 0;
    public int time = 0;
    
    public Reconect(int id){
        this.id = id;
    }
}
