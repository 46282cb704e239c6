/*
 * Reply to uploadImageFix, holding the address of the uploaded file.
 */
package com.solnero.iecore.service

class FileUploadResp : BaseApiEntity(){
    var url = ""
}
