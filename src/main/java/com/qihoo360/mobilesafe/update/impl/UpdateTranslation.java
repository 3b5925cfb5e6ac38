/*
 * Drives an update task as a finite state machine. A fixed table of transitions leads from INIT
 * through gathering info, fetching and parsing an ini, deleting files, downloading files and
 * downloading a package, ending at FINISH. Each success event advances one step and runs the
 * handler for the next stage, while every failure event jumps straight to FINISH and runs the
 * finish handler. Callers feed events through dispatch, and the handler objects come from the
 * UpdateStateHandlers passed to the constructor.
 */
package com.qihoo360.mobilesafe.update.impl;

import java.util.ArrayList;
import java.util.List;

import unnamed.UpdateStateHandlers;
import unnamed.UpdateTaskContext;

public class UpdateTranslation {

    public static enum State {
        INIT,
        GATHER_INFO,
        DOWNLOAD_INI,
        PARSER_INI,
        DELETE_FILE,
        DOWNLOAD_FILE,
        DOWNLOAD_PACKAGE,
        FINISH
    }
    
    public static enum Event {
        START,
        GATHER_INFO_SUCCESS,
        GATHER_INFO_FAIL,
        DOWN_INI_SUCCESS,
        DOWN_INI_FAIL,
        PARSER_INI_SUCCESS,
        PARSER_INI_FAIL,
        DELETE_FILE_SUCCESS,
        DELETE_FILE_FAIL,
        DOWNLOAD_FILE_SUCCESS,
        DOWNLOAD_FILE_FAIL,
        DOWNLOAD_PACKAGE_SUCCESS,
        DOWNLOAD_PACKAGE_FAIL
    }
    
    public static interface StateHandler {
        void handle(UpdateTranslation translation, Event event, UpdateTaskContext context);
    }
    
    /**
     * One row of the table: in fromState, receiving event moves the machine to toState and runs
     * handler.
     */
    class Transition {
        public State fromState;
        public Event event;
        public State toState;
        public StateHandler handler;
        Transition(State fromState, Event event, State toState, StateHandler handler) {
            this.fromState = fromState;
            this.event = event;
            this.toState = toState;
            this.handler = handler;
        }
    }
    
    private final List<Transition> transitions = new ArrayList<Transition>();
    /**
     * Only dispatch changes this; it starts at INIT, so START is the first event that has any
     * effect.
     */
    private State currentState = State.INIT;

    /**
     * Each state and event pair appears once, so the order of rows does not change which one
     * matches. FINISH has no outgoing rows, so once it is reached every later event is ignored.
     */
    public UpdateTranslation(UpdateStateHandlers statHandlers) {
        addTransition(State.INIT,            Event.START,
                      State.GATHER_INFO,     statHandlers.onGatherInfo);
        addTransition(State.GATHER_INFO,     Event.GATHER_INFO_SUCCESS,
                      State.DOWNLOAD_INI,    statHandlers.onDownloadIni);
        addTransition(State.DOWNLOAD_INI,    Event.DOWN_INI_SUCCESS,
                      State.PARSER_INI,      statHandlers.onParserIni);
        addTransition(State.PARSER_INI,      Event.PARSER_INI_SUCCESS,
                      State.DELETE_FILE,     statHandlers.onDeleteFile);
        addTransition(State.DELETE_FILE,     Event.DELETE_FILE_SUCCESS,
                      State.DOWNLOAD_FILE,   statHandlers.onDownloadFile);
        addTransition(State.DOWNLOAD_FILE,   Event.DOWNLOAD_FILE_SUCCESS,
                      State.DOWNLOAD_PACKAGE,statHandlers.onDownloadPackage);
        addTransition(State.DOWNLOAD_PACKAGE,Event.DOWNLOAD_PACKAGE_SUCCESS,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.GATHER_INFO,     Event.GATHER_INFO_FAIL,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.DOWNLOAD_INI,    Event.DOWN_INI_FAIL,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.PARSER_INI,      Event.PARSER_INI_FAIL,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.DELETE_FILE,     Event.DELETE_FILE_FAIL,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.DOWNLOAD_FILE,   Event.DOWNLOAD_FILE_FAIL,
                      State.FINISH,          statHandlers.onFinish);
        addTransition(State.DOWNLOAD_PACKAGE,Event.DOWNLOAD_PACKAGE_FAIL,
                      State.FINISH,          statHandlers.onFinish);
    }

    private void addTransition(State fromState, Event event, State toState, StateHandler handler) {
        transitions.add(new Transition(fromState, event, toState, handler));
    }

    public void dispatch(UpdateTranslation translation, Event event, UpdateTaskContext context) {
        for (Transition transition : transitions) {
            // The state is updated before the handler runs, so an event dispatched from inside the
            // handler is matched against the new state. For example, GATHER_INFO_SUCCESS in
            // GATHER_INFO sets DOWNLOAD_INI and then calls onDownloadIni. An event with no
            // matching row does nothing.
            if (currentState == transition.fromState && event == transition.event) {
                currentState = transition.toState;
                transition.handler.handle(translation, event, context);
                return;
            }
        }
    }
}
