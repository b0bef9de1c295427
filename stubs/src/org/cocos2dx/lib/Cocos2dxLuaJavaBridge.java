package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x Lua-Java bridge. There is no Lua here, so it logs what the Lua
 * function would get.
 */
public class Cocos2dxLuaJavaBridge {

    /**
     * This stub always returns 0, while cocos2d-x calls the Lua function and returns its result.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Cocos2dxLuaJavaBridge", "Lua function " + luaFunctionId + " gets " + value);
        return 0;
    }
}
