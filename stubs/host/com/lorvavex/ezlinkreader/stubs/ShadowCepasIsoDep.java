/*
 * Stand-in for the phone's NFC controller talking to a card (no NFC hardware here): a Robolectric
 * shadow of android.nfc.tech.IsoDep that routes connect, close, isConnected and transceive to the
 * SimulatedCepasCard registered for the IsoDep's Tag. Registered in robolectric.properties.
 */
package com.lorvavex.ezlinkreader.stubs;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * IsoDep backed by a SimulatedCepasCard. It extends Robolectric's ShadowIsoDep, which keeps
 * answering setTimeout, getTimeout and getMaxTransceiveLength.
 */
@Implements(IsoDep.class)
public class ShadowCepasIsoDep extends ShadowIsoDep {

    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        card().connect();
    }

    @Implementation
    @Override
    protected void close() {
        SimulatedCepasCard card = SimulatedCepasCard.forTag(tag);
        if (card != null) {
            card.close();
        }
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        SimulatedCepasCard card = SimulatedCepasCard.forTag(tag);
        return card != null && card.isConnected();
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        SimulatedCepasCard card = card();
        // as the real IsoDep does before connect()
        if (!card.isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceive(data);
    }

    private SimulatedCepasCard card() throws TagLostException {
        SimulatedCepasCard card = SimulatedCepasCard.forTag(tag);
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card;
    }
}
