package com.ralvavia.temp_extraction.plugin.feature.service.scripting;

public interface ScriptTokens {
    //function calls in JavaScript use "(" and ")" for arguments
    //We need some identifiers to be able to tell what kind of function call were looking at
    // in this case dice(2d4-1) or func(...)
    String DICE_FUNCTION_CALL = "dice";
    String FUNCTION_CALL = "func";
    String LOCK_CALL = "lock"; // prevents nested functions/expression from being multiplied over and over again

    String FEATURE = "feature";
    String CASTER = "caster";
    String TARGET = "target";
}
