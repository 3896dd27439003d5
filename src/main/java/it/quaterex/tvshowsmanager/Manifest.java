package it.quaterex.tvshowsmanager;

/**
* Automatically generated file. DO NOT MODIFY
*/
public final class Manifest {
    /**
     * Permission name string used for cloud to device messaging; the class is generated.
     */
    public final static class permission {
        public final static String C2D_MESSAGE="it.quaterex.tvshowsmanager2.permission.C2D_MESSAGE";
    }
}
