package com.valvalia.pm.vmm.service.dictionary;
