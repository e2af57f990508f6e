/*
 * Passes a native completion callback for asynchronous document commands on to an
 * IAsyncCommandHandler. When the native side calls back, invoke() reads the arguments from
 * CallInterface and maps the command code to an AsyncCommand. It then wraps the result pointer in
 * an EngineObject whose class depends on the command, hands all three to the handler and disposes
 * the wrapper. Wrapping uses the Engine passed to the constructor. Classes are loaded by name on
 * first need and cached in static fields.
 */
package com.evtatec.internal.document;

import com.evtatec.document.AsyncCommand;
import com.evtatec.document.IAsyncCommandHandler;
import com.evtatec.engine.Engine;
import com.evtatec.engine.EngineObject;
import com.evtatec.internal.engine.EngineObjectFactory;
import com.evtatec.internal.engine.NativeCallback;
import com.evtatec.internal.engine.NativeFunctionCallInterface;
import com.evtatec.internal.engine.ParameterList;

public class voDocumentAsyncCommandCompletionCallback extends NativeCallback
{
  /**
   * Holds the argument and return slots. It is created once per callback and reused by every
   * invoke().
   */
  private final CallInterface callInterface;
  
  private final IAsyncCommandHandler target;
  
  private final Engine engine;
  
  /**
   * target receives every completion, and engine is passed to EngineObjectFactory.create for every
   * result wrapper.
   */
  public voDocumentAsyncCommandCompletionCallback(IAsyncCommandHandler target, Engine engine)
  {
    this.target = target;
    this.engine = engine;
    callInterface = new CallInterface();
  }
  
  /**
   * Works like ServiceInitializer.loadClass: a missing class surfaces as NoClassDefFoundError,
   * with the ClassNotFoundException as its cause, at the first invoke() that needs that class.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
    }
  }
  
  /**
   * Returns the single CallInterface created in the constructor.
   */
  @Override
  protected NativeFunctionCallInterface getCallInterface()
  {
    return callInterface;
  }
  
  public IAsyncCommandHandler getTarget()
  {
    return target;
  }
  
  /**
   * The handler runs synchronously inside this method, so the native caller waits until
   * onCompletion and dispose have returned.
   */
  @Override
  protected void invoke()
  {
    callInterface.engine.get();
    Engine engine = this.engine;
    int argCmd = callInterface.cmd.get();
    // success is true only for the byte value 1; 0, 2 or any other value gives false.
    boolean argSuccess = callInterface.success.get() == 1;
    // A zero pointer means no result and yields a null resultObject in every branch below.
    long argResultPtr = callInterface.result.get();
    callInterface.userParam.get();
    AsyncCommand command;
    Class _asyncCommandClass;
    if (asyncCommandClass == null)
    {
      _asyncCommandClass = asyncCommandClass = loadClass("com.evtatec.document.AsyncCommand");
    }
    else
    {
      _asyncCommandClass = asyncCommandClass;
    }
    
    // valueOf returns an array and the first element is taken, so an empty array would throw
    // ArrayIndexOutOfBoundsException before the handler is called.
    command = (AsyncCommand) AsyncCommand.valueOf(_asyncCommandClass, argCmd)[0];
    EngineObject resultObject = null;
    // Five commands map to fixed wrapper classes: GET_METADATA to Json, GET_INK to Ink, GET_LAYOUT
    // to Layout, GET_CONTENT to Content and IMPORT_PAGE to Page.
    if (command == AsyncCommand.GET_METADATA)
    {
      if (argResultPtr == 0)
      {
        resultObject = null;
      }
      else
      {
        Class _jsonClass;
        if (jsonClass == null)
        {
          _jsonClass = jsonClass = loadClass("com.evtatec.json.Json");
        }
        else
        {
          _jsonClass = jsonClass;
        }
        
        resultObject = EngineObjectFactory.create(engine, _jsonClass, argResultPtr);
      }
    }
    else if (command == AsyncCommand.GET_INK)
    {
      if (argResultPtr == 0)
      {
        resultObject = null;
      }
      else
      {
        Class _inkClass;
        if (inkClass == null)
        {
          _inkClass = inkClass = loadClass("com.evtatec.ink.Ink");
        }
        else
        {
          _inkClass = inkClass;
        }
        
        resultObject = EngineObjectFactory.create(engine, _inkClass, argResultPtr);
      }
    }
    else if (command == AsyncCommand.GET_LAYOUT)
    {
      if (argResultPtr == 0)
      {
        resultObject = null;
      }
      else
      {
        Class _layoutClass;
        if (layoutClass == null)
        {
          _layoutClass = layoutClass = loadClass("com.evtatec.document.Layout");
        }
        else
        {
          _layoutClass = layoutClass;
        }
        
        resultObject = EngineObjectFactory.create(engine, _layoutClass, argResultPtr);
      }
    }
    else if (command == AsyncCommand.GET_CONTENT)
    {
      if (argResultPtr == 0)
      {
        resultObject = null;
      }
      else
      {
        Class _contentClass;
        if (contentClass == null)
        {
          _contentClass = contentClass = loadClass("com.evtatec.document.Content");
        }
        else
        {
          _contentClass = contentClass;
        }
        
        resultObject = EngineObjectFactory.create(engine, _contentClass, argResultPtr);
      }
    }
    else if (command == AsyncCommand.IMPORT_PAGE)
    {
      if (argResultPtr == 0)
      {
        resultObject = null;
      }
      else
      {
        Class _pageClass;
        if (pageClass == null)
        {
          _pageClass = pageClass = loadClass("com.evtatec.document.Page");
        }
        else
        {
          _pageClass = pageClass;
        }
        
        resultObject = EngineObjectFactory.create(engine, _pageClass, argResultPtr);
      }
    }
    else if (argResultPtr == 0)
    {
      resultObject = null;
    }
    else
    {
      // Any other command with a non-zero pointer uses the create overload that takes no class, so
      // EngineObjectFactory chooses the type.
      resultObject = EngineObjectFactory.create(engine, argResultPtr);
    }
    
    target.onCompletion(command, argSuccess, resultObject);
    // The wrapper is disposed as soon as the handler returns, so a handler must not keep
    // resultObject for later use.
    if (resultObject != null)
    {
      resultObject.dispose();
    }
    
    // Sets the void return slot as the last step. It is reached only if onCompletion and dispose
    // return normally.
    callInterface.retval.set();
  }

  /**
   * Lazily filled class caches shared by all instances. Concurrent first calls may each load a
   * class, but they store the same Class object.
   */
  static Class asyncCommandClass;
  
  static Class contentClass;
  
  static Class layoutClass;
  
  static Class pageClass;
  
  static Class inkClass;
  
  static Class jsonClass;
  
  /**
   * One field per native argument plus the void return. invoke() reads each argument with get().
   */
  private static final class CallInterface extends NativeFunctionCallInterface
  {
    NativeFunctionCallInterface.Void retval = new NativeFunctionCallInterface.Void();
    
    ParameterList.OpaquePointer engine = new ParameterList.OpaquePointer();
    
    ParameterList.Int32 cmd = new ParameterList.Int32();
    
    ParameterList.UInt8 success = new ParameterList.UInt8();
    
    ParameterList.OpaquePointer result = new ParameterList.OpaquePointer();
    
    ParameterList.OpaquePointer userParam = new ParameterList.OpaquePointer();
    
    /**
     * Private, yet still callable from the enclosing class, which creates one instance per
     * callback.
     */
    private CallInterface()
    {
      // prevent outer instantiation
    }
  }
}
