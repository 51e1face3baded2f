/*
 * Plain JUnit test in which Gson fills a QCL_MediaEntry from a JSON object with FileItem keys,
 * every value given as a string. A key absent from the JSON, such as the rating, reads back as an
 * empty string and not null.
 */
package com.lanmetro.common.library.datastruct;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The photo list items Gson reads from a QuMagie "FileItem" (J11, J12). */
public class QCL_MediaEntryTest {

    @Test
    public void fileItemJsonFillsTheEntryAndMissingKeysStayEmpty() {
        QCL_MediaEntry entry = new Gson().fromJson("{\"id\":\"42\",\"MediaType\":\"photo\",\"cFileName\":\"a b.jpg\","
                + "\"cPictureTitle\":\"a b\",\"prefix\":\"/Multimedia/\",\"DateModified\":\"2024-01-02 03:04:05\","
                + "\"code\":\"ac1\",\"iWidth\":\"640\",\"iHeight\":\"480\"}", QCL_MediaEntry.class);

        assertEquals("42|photo|a b.jpg|a b|/Multimedia/|2024-01-02 03:04:05|ac1|640|480",
                String.join("|", entry.getId(), entry.getMediaType(), entry.getFileName(), entry.getPictureTitle(),
                        entry.getPrefix(), entry.getDateModified(), entry.getCode(), entry.getWidth(), entry.getHeight()));
        assertEquals("", entry.getRating());
    }
}
