package com.zennolor.pavc.viera.activity;

/**
* Enumeration of input modes for text input using the keyboard emulation
*/
/*package*/enum InputMode
{
   /**
    * Declaration order fixes ordinal() and the order of values().
    */
   NONE,
   INPUT_BY_FLICK,
   INPUT_BY_LONG_PRESS
}
