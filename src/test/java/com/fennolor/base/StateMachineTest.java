/*
 * Tests the state machine with a root and one child state that log every enter, exit and handled
 * message into a queue, then compare the order of the entries.
 */
package com.fennolor.base;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
	private static class Machine extends StateMachine {
		final BlockingQueue<String> log = new LinkedBlockingQueue<String>();
		final State root = new Logged("root");
		final State child = new Logged("child");
		/**
		 * When nonzero, root's enter() posts this message and sleeps, so the message is queued
		 * before child is entered.
		 */
		int enterMessage = 0;// sent by the root's enter()

		Machine() {
			super("test");
			addState(root);
			addState(child, root);
			setInitialState(child);
		}

		// the child takes message 2 and goes to itself; the root takes 1, 3 (goes to itself) and 4 (halts)
		class Logged extends State {
			final String name;

			Logged(String name) {
				this.name = name;
			}

			@Override
			public void enter() {
				log.add("enter " + name);
				if (this == root && enterMessage != 0) {
					sendMessage(enterMessage);
					try {
						Thread.sleep(100);// the child is entered after this
					} catch (InterruptedException e) {
					}
				}
			}

			@Override
			public void exit() {
				log.add("exit " + name);
			}

			@Override
			public boolean processMessage(Message msg) {
				if (this == child && msg.what != 2) {
					return false;
				}
				log.add(name + " " + msg.what);
				if (msg.what == 4) {
					transitionToHaltingState();
				} else if (msg.what != 1) {
					transitionTo(this);
				}
				return true;
			}
		}

		@Override
		protected void halting() {
			log.add("halting");
		}
	}

	@Test
	public void messagesAndTransitions() throws Exception {
		Machine machine = new Machine();
		machine.start();
		for (int what = 1; what <= 4; what++) {
			machine.sendMessage(what);
		}
		List<String> log = new ArrayList<String>();
		// Thirteen entries: two initial enters; 1 is handled by root alone; 2 makes child exit and
		// re-enter; 3 exits child and root and re-enters only root; 4 exits root and halts.
		for (int i = 0; i < 13; i++) {
			log.add(machine.log.poll(5, TimeUnit.SECONDS));
		}
		assertEquals("[enter root, enter child, root 1, child 2, exit child, enter child, root 3, exit child, "
				+ "exit root, enter root, root 4, exit root, halting]", log.toString());
	}

	@Test
	public void messageSentWhileTheInitialStatesAreEntered() throws Exception {
		Machine machine = new Machine();
		machine.enterMessage = 2;
		machine.start();
		List<String> log = new ArrayList<String>();
		// Five entries: root posted message 2 during its enter(), yet child handles it only after
		// being entered.
		for (int i = 0; i < 5; i++) {
			log.add(machine.log.poll(5, TimeUnit.SECONDS));
		}
		assertEquals("[enter root, enter child, child 2, exit child, enter child]", log.toString());
	}
}
